/*
 * Composes LanguageScreen inside StreameoTheme and captures the layout direction the theme
 * provides. It checks that choosing German changes the texts and keeps the layout left to right.
 * It then checks that choosing Arabic switches the layout to right to left and stores ar in
 * Session.languageCode. The finally block sets the language back to en, so later tests see English
 * texts even if an assertion fails.
 */
package com.example.valvirix.ui.screens

import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.LayoutDirection
import com.example.valvirix.data.Session
import com.example.valvirix.ui.theme.StreameoTheme
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class LanguageScreenTest {
    @Test
    fun pickingALanguageChangesTheTextsAndArabicLaysOutRightToLeft() = runComposeUiTest {
        // The saved state goes to a temporary home (if no other test opened the Session first).
        System.setProperty("user.home", Files.createTempDirectory("streameow-lang").toString())
        // Starts from English, so choosing German is a real change.
        Session.languageCode = "en"
        var direction: LayoutDirection? = null
        // direction is set again on every composition, so after each language change it holds the
        // direction the theme now provides.
        setContent { StreameoTheme { direction = LocalLayoutDirection.current; LanguageScreen() } }
        try {
            onNodeWithText("Deutsch").performClick()
            onNodeWithText("Du kannst die Sprache jederzeit wechseln.").assertExists()
            assertEquals(LayoutDirection.Ltr, direction)
            onNodeWithText("العربية").performClick()
            onNodeWithText("يمكنك تغيير اللغة في أي وقت.").assertExists()
            assertEquals(LayoutDirection.Rtl, direction)
            assertEquals("ar", Session.languageCode)
        } finally {
            Session.languageCode = "en"
        }
    }
}
