package com.example.valvirix.data

import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

// Name of the per-profile persisted search-index snapshot.
const val SEARCH_INDEX_NAME = "searchindex"

/**
 * Unknown keys are ignored so snapshots holding fields that Title lacks still decode.
 */
val searchIndexJson = Json { ignoreUnknownKeys = true }

/**
 * Decode the persisted search-index snapshot for [profileKey], or null when absent, stale,
 * unreadable or empty. When [rehydrate] is given, the titles are passed through it first.
 */
fun readCachedSearchIndex(profileKey: String, rehydrate: ((List<Rail>) -> List<Rail>)?): List<Title>? {
    val fileName = "$profileKey.$SEARCH_INDEX_NAME.json"
    // A missing file has no age and passes this check; cacheRead then returns null for it.
    if (!cacheServable(cacheAgeMillis(fileName))) return null
    val text = cacheRead(fileName) ?: return null
    // A decode failure and an empty list both count as having no snapshot.
    val titles = runCatching { searchIndexJson.decodeFromString(ListSerializer(Title.serializer()), text) }.getOrNull()
        ?.takeIf { it.isNotEmpty() } ?: return null
    // Let the caller rehydrate the titles as a single rail; fall back to the decoded ones.
    val titlesWithUrls = rehydrate?.invoke(listOf(Rail("", CardShape.POSTER, titles)))?.firstOrNull()?.items
        ?: titles
    return titlesWithUrls
}

// Cache key for the "last successfully fetched" time (unix seconds) of these catalogs.
fun cacheMetaName(profileKey: String) = "meta:$profileKey"

/**
 * "Last updated" age, in SECONDS, for [profileKey]'s cached catalogs, or null if never cached.
 * Pure cache read, never negative.
 */
fun readCacheAgeSeconds(profileKey: String): Long? {
    val stored = cacheRead(cacheMetaName(profileKey))?.trim()?.toLongOrNull() ?: return null
    // Clamping covers a clock behind the stored time: stored 1000 with now 990 gives 0.
    return (nowEpochSeconds() - stored).coerceAtLeast(0L)
}
