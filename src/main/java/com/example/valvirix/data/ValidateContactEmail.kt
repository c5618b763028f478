package com.example.valvirix.data

/**
 * Sends the contact email to the license server through
 * LicenseClient.validate. The result and any failure are ignored.
 */
private suspend fun validateContactEmail(clean: String) {
    // Any exception from validate is swallowed, so the caller never sees a failure.
    runCatching {
        com.example.valvirix.data.Session.licenseClient.validate(
            com.example.valvirix.data.Session.deviceId, email = clean,
        )
    }
}
