/*
 * Starts the access stub and runs an access check on the shared Session, then walks the PIN gate.
 * A wrong PIN and an empty one are both refused without lifting the requirement, and only the
 * expected PIN clears it.
 */
package com.example.valvirix.data

import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The operator's PIN wall, against stubs/access.py and its data file stubs/access.json. */
class AccessGateTest {
    @Test
    fun wrongAndEmptyPinAreRefusedAndTheRightOneOpensTheGate() = runBlocking {
        useTestHome()
        StartStubServer("access").use { gate ->
            System.setProperty("streameow.access", gate.url + "/")
            Session.checkAccess()
            assertTrue(Session.accessChecked)
            assertTrue(Session.accessPinRequired)
            assertFalse(Session.submitAccessPin("1111"))
            assertFalse(Session.submitAccessPin(""))
            assertTrue(Session.accessPinRequired)
            assertTrue(Session.submitAccessPin("2468"))
            assertFalse(Session.accessPinRequired)
        }
    }
}
