package com.example.valvirix.data

import androidx.compose.ui.graphics.Color
import com.example.valvirix.ui.theme.Tokens
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** Settings chosen through the Session are applied at once and read back after a restart. */
class SettingsPersistTest {
    @Test
    fun settingsRowsChangeWhatTheyNameAndSurviveARestart() {
        Session.themeIndex = 3
        Session.chooseAccent(7, 0xFFFF6B9DL)
        Session.textSizeIndex = 5
        Session.languageCode = "fr"
        Session.notificationsEnabled = false
        assertEquals(Color(0xFFFF6B9D), Tokens.accent)
        val restarted = PersistenceStore().load()
        assertEquals(3, restarted.themeIndex)
        assertEquals(7, restarted.accentIndex)
        assertEquals(0xFFFF6B9DL, restarted.accentColor)
        assertEquals(5, restarted.textSizeIndex)
        assertEquals("fr", restarted.languageCode)
        assertFalse(restarted.notificationsEnabled)
        // Auto goes back to the palette's own accent (Ocean Blue's sky blue).
        Session.chooseAccent(ACCENT_AUTO_INDEX, 0L)
        assertEquals(Color(0xFF38BDF8), Tokens.accent)
        assertFalse(PersistenceStore().load().accentChosen)
    }
}
