/*
 * Asks the server to replace the upload code with a new one, adopting it only on success and
 * recording a status message.
 */
package com.example.valvirix.data

/** Change the upload code for this sync channel. */
suspend fun Session.regenerateUploadCode() {
    val newCode = generateUploadCode()
    val res = runCatching {
        playlistsClient.rotateUploadCode(deviceId, uploadCode, newCode)
    }.getOrDefault(RotateCodeResult(false))
    uploadCodeRotateMessage = if (res.ok) {
        adoptUploadCode(newCode)
        trOrDefault("dp_code_rotated", "New upload code generated.")
    } else {
        res.message.ifBlank { trOrDefault("dp_code_rotate_failed", "Couldn't change the code.") }
    }
    uploadCodeRotating = false
}
