package com.example.valvirix.data

import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The licence gate against stubs/licence.py, which refuses every device and key. */
class LicenceGateTest {
    @Test
    fun trialAndTypedKeyAreRefusedAndTheGateStays() = runBlocking {
        useTestHome()
        StartStubServer("licence").use { server ->
            System.setProperty("streameow.license", server.url + "/")
            System.setProperty("streameow.site", server.url)
            Session.checkLicense()
            assertTrue(Session.licenseVerified)
            assertTrue(Session.licenseActivationRequired)
            assertEquals("invalid", Session.license?.status)
            assertFalse(Session.updateRequired)

            assertEquals(ActivationOutcome.REJECTED, Session.activateWithKey("SEOW-1234-5678"))
            assertTrue(Session.licenseActivationRequired)
            assertEquals("", Session.persisted.licenseKey)
        }
    }

    @Test
    fun unreachableServerWithNoSavedLicenceKeepsTheGate() = runBlocking {
        useTestHome()
        System.setProperty("streameow.license", "http://127.0.0.1:9/")
        assertEquals(ActivationOutcome.UNREACHABLE, Session.activateWithKey("SEOW-1234-5678"))
        Session.checkLicense()
        assertTrue(Session.licenseActivationRequired)
    }

    @Test
    fun aServerMinimumAboveThisVersionForcesTheUpdate() = runBlocking {
        useTestHome()
        StartStubServer("licence", "--min-version", "99.0").use { server ->
            System.setProperty("streameow.license", server.url + "/")
            Session.checkLicense()
            assertTrue(Session.updateRequired)
            assertEquals("99.0", Session.license?.minVersion)
        }
    }
}
