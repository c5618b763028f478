/*
 * Tests XtreamContentRepository over XtreamApi against a single PanelStub. The companion starts
 * the stub and builds the repository once, and @AfterClass closes the stub after the last test.
 * Every test reads the same catalogue and none of them adds to it. The tests cover the category
 * lists, channels, movies, series, details, EPG, search, the home feed and refused logins.
 */
package com.example.valvirix.data.xtream

import com.example.valvirix.data.PanelStub
import com.example.valvirix.data.UnknownCategoryException
import com.example.valvirix.data.XtreamContentRepository
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class XtreamPanelTest {
    companion object {
        private val panel = PanelStub()
        private val repo = XtreamContentRepository(XtreamApi(panel.creds()))

        @JvmStatic @AfterClass fun stop() = panel.close()
    }

    @Test fun categoriesListTheProvidersAfterTheBuckets() = runBlocking {
        // Fixed entries such as TV Guide, Favorites and All Channels come before the provider's
        // categories, and empty categories are still listed.
        assertEquals(listOf("TV Guide", "Favorites", "All Channels", "News", "Sports", "Kids", "Radio (empty)"),
            repo.liveCategories().map { it.label })
        assertEquals(listOf("Favorites", "All Movies", "New Releases", "Action", "Documentaries", "Classics (empty)"),
            repo.movieCategories().map { it.label })
        assertEquals(listOf("Favorites", "All Series", "New Series", "Drama", "Comedy"), repo.seriesCategories().map { it.label })
    }

    @Test fun channelsOfACategoryCarryTheirStreamUrl() = runBlocking {
        val news = repo.channels("News")
        assertEquals(listOf("Alpha News", "Beta News 24"), news.map { it.name })
        // The stream URL is built from base, credentials and stream id: demo, demo and 101 give
        // "/live/demo/demo/101.m3u8".
        assertEquals("${panel.base}/live/demo/demo/101.m3u8", news[0].streamUrl)
        // Five here; SignInTest adds a sixth stream before counting.
        assertEquals(5, repo.channels("All Channels").size)
    }

    @Test fun moviesAndSeriesOfACategory() = runBlocking {
        val action = repo.movies("Action")
        assertEquals(listOf("Steel Horizon", "Harbor Lights"), action.map { it.title })
        assertEquals("Action", action[0].categoryName)
        // Movies use the ".mp4" path under "/movie/": stream 203 gives "/movie/demo/demo/203.mp4".
        assertEquals("${panel.base}/movie/demo/demo/203.mp4", action[0].streamUrl)
        // The Archive is rated 7.6, which is 3.8 out of five.
        assertEquals(listOf("The Archive" to "3.8"), repo.series("Drama").map { it.title to it.rating })
        // A null category means every movie, five in this catalogue.
        assertEquals(5, repo.movies(null).size)
    }

    @Test fun anEmptyCategoryIsEmptyAndAnUnknownOneFails() = runBlocking {
        assertTrue(repo.movies("Classics (empty)").isEmpty())
        assertTrue(repo.channels("Radio (empty)").isEmpty())
        // An empty category returns an empty list, but a name the panel lacks throws
        // UnknownCategoryException.
        assertFailsWith<UnknownCategoryException> { repo.movies("No such shelf") }
        // Makes the runBlocking body return Unit instead of the caught exception, because a JUnit
        // 4 test method must return void.
        Unit
    }

    @Test fun detailsFillMoviesAndSeries() = runBlocking {
        // details takes a title from a listing and returns it filled with the fields the listing
        // lacks.
        val movie = repo.details(repo.movies("New Releases").first { it.id == "movie_201" })
        assertEquals("Mia Stone", movie.director)
        assertEquals("01:38:00", movie.runtime)
        assertEquals("trl201", movie.trailerId)
        val series = repo.details(repo.series("New Series").single())
        assertEquals(2, series.seasons)
        // Episodes are ordered by season, three in season 1 and then two in season 2, so index 3
        // is the first of season 2.
        assertEquals(listOf(1, 1, 1, 2, 2), series.episodes.map { it.season })
        assertEquals("${panel.base}/series/demo/demo/3010201.mp4", series.episodes[3].streamUrl)
    }

    @Test fun epgDecodesProgrammesAroundNow() = runBlocking {
        val now = System.currentTimeMillis() / 1000
        // The second argument caps the list at two programmes, the first of which is on now. Which
        // of the four titles that is depends on the clock.
        val short = repo.epg("101", 2)
        assertEquals(2, short.size)
        assertTrue(short[0].nowPlaying && short[0].start <= now && now < short[0].end)
        assertTrue(short[0].title in listOf("Morning Briefing", "World Report", "Business Hour", "Weather Watch"))
        val full = repo.fullEpg("101")
        // The full guide must already be in start order, and some programme that has ended must
        // offer an archive.
        assertEquals(full.sortedBy { it.start }, full)
        assertTrue(full.any { it.hasArchive && it.end <= now })
    }

    @Test fun searchIndexHoldsMoviesAndSeries() = runBlocking {
        val index = repo.searchIndex().map { it.title }
        assertTrue("Coastline" in index && "Deep Blue Planet" in index)
        // Both titles contain "Harbor" with a capital, so the match ignores case; comparing as
        // sets leaves the result order unchecked.
        assertEquals(setOf("The Silent Harbor", "Harbor Lights"), repo.search("harbor").map { it.title }.toSet())
    }

    @Test fun homeFeedHasItsRails() = runBlocking {
        val feed = repo.homeFeed()
        assertTrue(feed.liveStrip.isNotEmpty())
        assertTrue(feed.newMovieCatRows.any { it.title == "New Releases" })
        assertTrue(feed.extraRails.isNotEmpty())
    }

    @Test fun refusedLoginsCarryTheProvidersReason() = runBlocking {
        // authenticate throws XtreamAuthException carrying a ProviderRefusal. A wrong password
        // gives NotAccepted, "off" gives Disabled with the provider's message, and "lapsed" gives
        // Expired with a lapse time.
        val wrong = assertFailsWith<XtreamAuthException> { XtreamApi(panel.creds("demo", "nope")).authenticate() }
        assertEquals(ProviderRefusal.NotAccepted, wrong.reason())
        val off = assertFailsWith<XtreamAuthException> { XtreamApi(panel.creds("off")).authenticate() }
        assertEquals(ProviderRefusal.Disabled, off.reason())
        assertEquals("This account is disabled", off.message)
        val lapsed = assertFailsWith<XtreamAuthException> { XtreamApi(panel.creds("lapsed")).authenticate() }
        assertEquals(ProviderRefusal.Expired, lapsed.reason())
        assertTrue(lapsed.lapsedAt() != null)
        assertEquals("Active", XtreamApi(panel.creds()).authenticate().status)
    }
}
