package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult

/**
 * Validates a held license key, or activates a new one when none is held.
 */
suspend fun checkLicenseOutcome(held: String?): LicenseResult? =
            if (held != null) Session.licenseClient.validate(Session.deviceId, held, Session.licenseEmail)
            else Session.licenseClient.activate(Session.deviceId, email = Session.licenseEmail)
