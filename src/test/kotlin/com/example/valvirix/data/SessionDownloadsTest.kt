/*
 * Drives downloads through Session the way the Downloads screen does, with ClipServer as the
 * source. Before each test, user.home moves to a new temp folder and all downloads are deleted, so
 * no entries carry over between tests. Downloads run in the background, so waitFor polls every 20
 * ms and fails after ten seconds, putting the current download list in the message.
 */
package com.example.valvirix.data

import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind
import java.io.File
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The download jobs as the Downloads screen drives them through Session. */
class SessionDownloadsTest {
    @BeforeTest
    fun home() {
        System.setProperty("user.home", Files.createTempDirectory("home").toString())
        Session.deleteAllDownloads()
    }

    private fun movie(id: String, url: String) =
        Title(id = id, title = "Clip", kind = TitleKind.MOVIE, year = 2026, genres = "", gradientFrom = 0L, gradientTo = 0L, streamUrl = url)

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${Session.downloads}" }
            Thread.sleep(20)
        }
    }

    /**
     * Files are matched by name prefix, so files("movie_") catches every movie download in the
     * folder.
     */
    private fun files(id: String) = File(downloadsDirPath()!!).listFiles().orEmpty().filter { it.name.startsWith(id) }

    @Test
    fun aMovieDownloadsThenDeleteAndDeleteAllRemoveTheFiles() = ClipServer().use { srv ->
        assertEquals(DownloadStart.STARTED, Session.startDownload(movie("movie_1", "${srv.base}/clip")))
        waitFor("the download") { Session.isDownloaded("movie_1") }
        assertEquals(srv.clip.size.toLong(), Session.downloadFor("movie_1")!!.totalBytes)
        // A finished download leaves exactly the encrypted file and its key sidecar.
        assertEquals(setOf("movie_1.enc", "movie_1.enc.k"), files("movie_1").map { it.name }.toSet())

        Session.startDownload(movie("movie_2", "${srv.base}/clip"))
        waitFor("the second download") { Session.isDownloaded("movie_2") }
        Session.deleteDownload("movie_1")
        waitFor("the files to go") { files("movie_1").isEmpty() }
        assertEquals(null, Session.downloadFor("movie_1"))

        val purged = Session.deleteAllDownloads()
        // Only movie_2 remains at this point, so the purge counts one.
        assertEquals(1, purged.files)
        assertTrue(Session.downloads.isEmpty())
        assertTrue(files("movie_").isEmpty())
    }

    @Test
    fun aPermanentHttpFailureShowsAsFailedAndRetryQueuesItAgain() = ClipServer().use { srv ->
        Session.startDownload(movie("movie_3", "${srv.base}/gone"))
        waitFor("the failure") { Session.downloadFor("movie_3")?.failed == true }
        assertFalse(Session.isDownloaded("movie_3"))
        // Retrying a failed job reports RESUMED and reaches the server again, which brings the
        // count of /gone requests to two.
        assertEquals(DownloadStart.RESUMED, Session.retryDownload(movie("movie_3", "${srv.base}/gone")))
        waitFor("the second failure") { Session.downloadFor("movie_3")?.failed == true }
        assertEquals(2, srv.requests.count { it.startsWith("/gone") })
    }
}
