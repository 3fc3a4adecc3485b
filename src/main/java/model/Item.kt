package model

/**
 * A file reported to the analysis server: its hash, version and size (0..999).
 */
class Item(val hash: String, val version: String, val size: Int)
