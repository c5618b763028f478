package com.example.valvirix.data

/** A plain, platform-free description of one cached file for the pure eviction policy. */
internal data class CacheEntry(val name: String, val sizeBytes: Long, val lastModifiedMillis: Long)
