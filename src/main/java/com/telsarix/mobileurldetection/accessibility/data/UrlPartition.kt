package com.telsarix.mobileurldetection.accessibility.data

data class UrlPartition(val uncachedUrls: List<String>, val cachedResults: List<CachedResult>)
