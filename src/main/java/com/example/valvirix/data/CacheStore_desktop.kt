package com.example.valvirix.data

import java.io.File

// desktop/JVM cache dir: ~/.streameow/cache/
private fun cacheDir(): File {
    // The directory is created on every call; a failure here throws, and each caller catches it.
    val dir = File(File(System.getProperty("user.home"), ".streameow"), "cache")
    dir.mkdirs()
    return dir
}

internal fun cacheRead(name: String): String? = try {
    val f = File(cacheDir(), name)
    if (f.exists()) f.readText() else null
} catch (_: Throwable) {
    null
}

// Entry age from the file's own lastModified.
internal fun cacheAgeMillis(name: String): Long? = try {
    val f = File(cacheDir(), name)
    // A file timestamp in the future yields a negative age, which cacheServable accepts.
    if (f.exists()) System.currentTimeMillis() - f.lastModified() else null
} catch (_: Throwable) {
    null
}

// Write-then-rename so a crash mid-write can't leave a half-written cache file for cacheRead to parse.
internal fun cacheWrite(name: String, text: String) {
    try {
        val tmp = File(cacheDir(), "$name$CACHE_TMP_SUFFIX")
        tmp.writeText(text)
        // If the rename fails, the value is written in place without the temp file, and the
        // leftover temp file is deleted.
        if (!tmp.renameTo(File(cacheDir(), name))) { File(cacheDir(), name).writeText(text); tmp.delete() }
    } catch (_: Throwable) { /* a missed cache write is never fatal */ }
}

// Deletes every entry in the cache directory.
internal fun cacheClear() {
    // This also removes temp files, including one another write may still be using.
    try { cacheDir().listFiles()?.forEach { it.delete() } } catch (_: Throwable) {}
}

internal fun cacheTrim(maxBytes: Long, maxAgeMillis: Long) {
    try {
        val dir = cacheDir()
        // If the directory listing is null, nothing is trimmed; subdirectories are never
        // considered.
        val entries = dir.listFiles()?.filter { it.isFile }
            ?.map { CacheEntry(it.name, it.length(), it.lastModified()) } ?: return
        for (name in cacheEvictions(entries, System.currentTimeMillis(), maxBytes, maxAgeMillis)) {
            File(dir, name).delete()
        }
    } catch (_: Throwable) { /* a missed trim is never fatal; eviction is maintenance */ }
}
