package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult

/** Activates the license for this device with the saved e-mail, leaving the
 *  second activation argument at its default. */
internal suspend fun licenseOutcome(): LicenseResult? =
    Session.licenseClient.activate(Session.deviceId, email = Session.licenseEmail)
