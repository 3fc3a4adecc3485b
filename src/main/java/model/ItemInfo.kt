package model

/**
 * What MsgClient.queryInfoCounts asks about; the counts are the product's own.
 */
class ItemInfo
