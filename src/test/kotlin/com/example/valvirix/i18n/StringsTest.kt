/*
 * Checks translate and friendlyError. Each language resolves its own text, a missing text falls
 * back to English and then to the key itself, and friendlyError picks a text from an exception's
 * kind, HTTP code or message words.
 */
package com.example.valvirix.i18n

import com.example.valvirix.data.m3u.M3uException
import kotlin.test.Test
import kotlin.test.assertEquals

class StringsTest {
    @Test
    fun aKeyResolvesInEachLanguage() {
        assertEquals(listOf("Movies", "الأفلام", "Films", "Filme"), Language.entries.map { translate(it, "nav_movies") })
    }

    @Test
    fun aMissingTextFallsBackToEnglishThenToTheKey() {
        // The placeholder address has no German text of its own.
        assertEquals("name@example.com", translate(Language.DE, "set_contact_email_placeholder"))
        // A key no language has comes back unchanged.
        assertEquals("no_such_key", translate(Language.FR, "no_such_key"))
    }

    @Test
    fun friendlyErrorPicksTheKeyByKindAndMessage() {
        // The code 503 is put into the text; without a code the text is the plain "HTTP error".
        assertEquals("HTTP-Fehler (503)", friendlyError(Language.DE, M3uException(M3uException.Kind.ServerError, 503)))
        assertEquals("HTTP error", friendlyError(Language.EN, M3uException(M3uException.Kind.ServerError)))
        // "connect timed out" names both a timeout and a connection: the timeout wins.
        assertEquals(translate(Language.EN, "err_timeout"), friendlyError(Language.EN, Exception("connect timed out")))
        assertEquals(translate(Language.EN, "err_auth"), friendlyError(Language.EN, Exception("HTTP 403 from host")))
        // A null error gives the generic text.
        assertEquals(translate(Language.EN, "err_generic"), friendlyError(Language.EN, null))
    }
}
