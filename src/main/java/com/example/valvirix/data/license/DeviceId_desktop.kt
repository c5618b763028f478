package com.example.valvirix.data.license

import java.io.File

/** File under `~/.streameow` that keeps the desktop device id. */
private fun idFile(): File = File(System.getProperty("user.home"), ".streameow").apply { mkdirs() }
    .let { File(it, "device.id") }

private fun readIdFile(): String? =
    runCatching { idFile().takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.isNotBlank() } }.getOrNull()

private fun writeIdFile(id: String) { runCatching { idFile().writeText(id) } }

/**
 * A hardware id is written to the file only when it is empty, so an older stored id stays there
 * for legacyDeviceIdToMigrate to find.
 */
fun platformDeviceId(): String? {
    // A real per-machine id wins; mirror it to the id file if none is stored yet.
    DesktopHardwareId.read()?.let { hw -> if (readIdFile() == null) writeIdFile(hw); return hw }

    // No OS machine id: fall back to a random id minted once and persisted.
    return readIdFile() ?: ("jvm-" + generateDeviceId()).also { writeIdFile(it) }
}

/** Migration source: the persisted id when this device is now on a derived id and it differs. null otherwise. */
fun legacyDeviceIdToMigrate(currentId: String): String? {
    if (!DesktopHardwareId.isDerived(currentId)) return null
    // A stored id equal to the current one needs no migration.
    return readIdFile()?.takeIf { it != currentId }
}

/** Re-anchor the id file to the new id after a migration. */
fun onDeviceIdMigrated(oldId: String, newId: String) = writeIdFile(newId)
