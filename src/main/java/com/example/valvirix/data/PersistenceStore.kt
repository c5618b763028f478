package com.example.valvirix.data

import java.io.File
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Atomic JSON persistence store on disk at `~/.streameow/state.json`.
 *
 * Atomicity: every `save` writes the JSON to `state.json.tmp` then atomically
 * renames over `state.json`. Crash mid-write leaves the previous good copy
 * intact.
 */
class PersistenceStore {
    /**
     * Lazy, so the directory is created on first load or save; a failed mkdirs surfaces later as a
     * caught failure.
     */
    private val file by lazy {
        val dir = File(System.getProperty("user.home"), ".streameow").apply { mkdirs() }
        File(dir, "state.json")
    }

    /**
     * Never throws. A missing, blank, unreadable or undecodable file yields a default state, which
     * the next save overwrites.
     */
    fun load(): PersistedState {
        return runCatching {
            if (!file.exists()) return@runCatching PersistedState()
            val text = file.readText()
            if (text.isBlank()) PersistedState()
            else persistenceJson.decodeFromString(PersistedState.serializer(), text)
        }.getOrElse { PersistedState() }
    }

    /**
     * Every failure is swallowed, so the caller is not told. If both moves fail, the tmp file
     * stays and the live file is unchanged.
     */
    fun save(state: PersistedState) {
        runCatching {
            val payload = persistenceJson.encodeToString(PersistedState.serializer(), state)
            // Same directory keeps the rename on one filesystem, which ATOMIC_MOVE requires.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeText(payload)
            // Atomic rename so a partial write can never replace the live file.
            runCatching {
                Files.move(
                    tmp.toPath(),
                    file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE,
                )
            }.onFailure {
                // Atomic move failed: fall back to a plain replacing rename so
                // the live file is only replaced once data is fully written.
                runCatching {
                    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            }
        }
    }
}

/** JSON for what the app keeps on disk: the saved state and the catalogue cache. Fields a newer or
 *  older build doesn't know are skipped, and a missing or null field takes its default. */
val persistenceJson: Json = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
    encodeDefaults = true
}
