/*
 * Shares two favourites, one of them a title absent from the panel, then resets the shell and
 * imports the share code. The import adds the known title and reports the other as missing by its
 * saved name. The result is persisted, and a second import counts the title as already present. An
 * unknown code fails.
 */
package com.example.valvirix.data

import com.example.valvirix.ui.screens.ShellPanel
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Favourites shared as a code import on a second profile with the counts shown; an unknown code is refused. */
class FavImportTest {
    @Test
    fun sharedFavoritesImportWithCountsAndUnknownCodeIsRefused() = runBlocking {
        WorkersStub().use {
            ShellPanel.fresh()
            // Taking the first movie from the repository guarantees that one shared id exists on
            // the panel.
            val movie = Session.repository.movies(null).first()
            Session.updatePersisted {
                it.copy(favoriteTitleIds = setOf(movie.id, "movie_99999"),
                    favNames = mapOf(movie.id to movie.title, "movie_99999" to "A Film Not On This Panel"))
            }
            val created = Session.shareFavorites()
            assertTrue(created.ok)
            assertEquals(2, created.count)

            ShellPanel.fresh()
            val summary = Session.importFavorites(created.shareId)
            assertTrue(summary.ok)
            assertEquals(1, summary.added)
            assertEquals(listOf("A Film Not On This Panel"), summary.missing)
            assertTrue(movie.id in PersistenceStore().load().favoriteTitleIds)
            assertEquals(1, Session.importFavorites(created.shareId).already)

            assertFalse(Session.importFavorites("ZZZZZZ").ok)
        }
    }
}
