package model

/**
 * An advertisement item whose link is checked by the message client.
 */
class AdInfo(val url: String)
