/*
 * Runs the app-wide Session against a PanelStub server. It covers Xtream and M3U sign-in,
 * refusals, profiles, catalogue refresh, offline fallback and logout. Session is one global object
 * shared by all tests, so the companion saves the credentials held before the class and puts them
 * back afterwards. After each test, the @After closes that test's panel and logs out, so the next
 * test starts signed out. The tests run in runBlocking because the Session calls either suspend or
 * return jobs that must be joined.
 */
package com.example.valvirix.data

import com.example.valvirix.data.xtream.ProviderRefusal
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.translate
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.AfterClass
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class SignInTest {
    companion object {
        private val before = Session.credentials

        @JvmStatic @AfterClass fun restore() = PanelStub.restoreSession(before)
    }

    private var panel = PanelStub()

    /**
     * Closing the panel and then logging out clears everything one test's sign-in left in the
     * shared Session.
     */
    @After fun stop() {
        panel.close()
        Session.logout()
    }

    @Test fun xtreamSignInReachesTheCatalogue() = runBlocking {
        // The profileName passed to a successful sign-in becomes the name of the active profile,
        // which the last assertion checks.
        assertTrue(Session.signIn(panel.creds(), profileName = "Living room"))
        assertTrue(Session.isSignedIn())
        assertEquals("Active", Session.accountInfo?.status)
        assertTrue(Session.repository.movieCategories().any { it.label == "Action" })
        assertEquals("Living room", Session.profiles.single { it.id == Session.activeProfileId }.name)
    }

    @Test fun aWrongPasswordIsRefusedWithTheProvidersReason() = runBlocking {
        // A refused sign-in returns false rather than throwing. The refusal stays in
        // lastSignInRefusal and its translated text in signInError; the user "off" gets the
        // disabled-account text instead.
        assertFalse(Session.signIn(panel.creds("demo", "nope")))
        assertFalse(Session.isSignedIn())
        assertEquals(ProviderRefusal.NotAccepted, Session.lastSignInRefusal?.reason())
        assertEquals(translate(Language.EN, "err_auth"), Session.signInError)
        assertFalse(Session.signIn(panel.creds("off")))
        assertEquals(translate(Language.EN, "err_account_disabled"), Session.signInError)
    }

    @Test fun m3uPlainAndGetPhpLinksSignIn() = runBlocking {
        // The playlist repeats a name with a comma inside its tvg-name attribute.
        panel.add("channels", """{"stream_id": 106, "num": 6, "name": "Delta Local, East", "category_id": "1"}""")
        // A plain playlist.m3u link signs in as M3U with no credentials. The get.php link further
        // down is recognised as Xtream: credentials hold "demo" and m3uUrl is null.
        assertTrue(Session.signInM3u("${panel.base}/playlist.m3u?username=demo&password=demo"))
        assertNull(Session.credentials)
        // The three News names come back in this order, with "Delta Local, East" kept whole
        // despite its comma.
        assertEquals(listOf("Alpha News", "Beta News 24", "Delta Local, East"), Session.repository.channels("News").map { it.name })
        assertEquals(6, Session.repository.channels("All Channels").size)
        assertTrue(Session.repository.seriesRails().flatMap { it.items }.any { it.title == "Coastline" })
        assertTrue(Session.signInM3u("${panel.base}/get.php?username=demo&password=demo&type=m3u_plus&output=ts"))
        assertEquals("demo", Session.credentials?.username)
        assertNull(Session.m3uUrl)
    }

    @Test fun profilesAreAddedAndSwitched() = runBlocking {
        assertTrue(Session.signIn(panel.creds(), profileName = "Demo"))
        // A second sign-in adds a profile and makes it active rather than replacing the first one.
        assertTrue(Session.signIn(panel.creds("trial"), profileName = "Trial"))
        val demo = Session.profiles.single { it.name == "Demo" }
        assertEquals("Trial", Session.profiles.single { it.id == Session.activeProfileId }.name)
        // Switching back restores that profile's credentials in memory and in Session.persisted.
        assertTrue(Session.switchProfile(demo))
        assertEquals(demo.id, Session.activeProfileId)
        assertEquals("demo", Session.credentials?.username)
        assertEquals("demo", Session.persisted.savedCredentials?.username)
        // An M3U profile: switching to it saves its URL and clears the saved credentials, so only
        // one kind of sign-in is persisted.
        assertTrue(Session.signInM3u("${panel.base}/playlist.m3u?username=demo&password=demo", profileName = "List"))
        val list = Session.profiles.single { it.name == "List" }
        assertTrue(Session.switchProfile(demo))
        assertTrue(Session.switchProfile(list))
        assertEquals(list.m3uUrl, Session.persisted.savedM3uUrl)
        assertNull(Session.persisted.savedCredentials)
        // The removed profile is the active one at this point, and removing it clears the saved
        // URL.
        Session.removeProfile(list.id)
        assertNull(Session.persisted.savedM3uUrl)
    }

    @Test fun refreshReloadsTheCatalogue() = runBlocking {
        assertTrue(Session.signIn(panel.creds()))
        assertFalse(Session.repository.movies(null).any { it.title == "Fresh Arrival" })
        // The movie is absent first, so only the refresh can have brought it in.
        panel.add("movies", """{"stream_id": 299, "name": "Fresh Arrival", "category_id": "11", "rating": "6"}""")
        // refreshCatalog returns a Job; joining it means isRefreshing must already be false
        // afterwards.
        Session.refreshCatalog().join()
        assertFalse(Session.isRefreshing)
        assertTrue(Session.repository.movies(null).any { it.title == "Fresh Arrival" })
    }

    @Test fun offlineServesTheCacheAndRetryComesBack() = runBlocking {
        assertTrue(Session.signIn(panel.creds()))
        // Polls every 50 ms until the search index is ready, failing after 15 s; only then is the
        // panel shut down.
        withTimeout(15_000) { while (!Session.searchIndexReady) delay(50) }
        val port = panel.boundPort
        panel.close()
        // The refresh fails with the panel gone, which leaves the session offline with a cache
        // age, still serving Action movies and Coastline.
        Session.refreshCatalog().join()
        assertTrue(Session.isOffline)
        assertNotNull(Session.offlineCacheAgeSeconds)
        assertTrue(Session.repository.movies("Action").any { it.title == "Steel Horizon" })
        assertTrue(Session.repository.series(null).any { it.title == "Coastline" })
        panel = PanelStub(port)
        // retryOnline also returns a Job; after it, the session is online and reading live
        // channels again.
        Session.retryOnline().join()
        assertFalse(Session.isOffline)
        assertTrue(Session.repository.channels("News").isNotEmpty())
    }

    @Test fun logoutForgetsTheSignIn() = runBlocking {
        assertTrue(Session.signIn(panel.creds()))
        Session.logout()
        assertFalse(Session.isSignedIn())
        // The repository is compared by identity with the EmptyContentRepository object.
        assertSame(EmptyContentRepository, Session.repository)
        assertNull(Session.persisted.savedCredentials)
    }
}
