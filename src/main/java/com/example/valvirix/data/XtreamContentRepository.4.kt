package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.domain.HomeFeed
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// This file shows part of the XtreamContentRepository class: the home feed loader
// and the category picker it carries. Members declared in other parts of the class:
//   companion object { internal val SYNTHETIC_BUCKETS: Set<String> }
// Members used here and declared in other parts of the class:
//   private suspend fun liveCats(): List<Category>
//   private suspend fun vodCats(): List<Category>
//   suspend fun movieRails(): List<Rail>
//   private suspend fun seriesCats(): List<Category>
//   suspend fun seriesRails(): List<Rail>
class XtreamContentRepository : ContentRepository {

    /**
     * Builds the home screen: live strip, hero and trending rails, one row per new
     * category and extra curated rails. Each category and rail load is isolated, so
     * a failure is logged and falls back to an empty list.
     */
    override suspend fun homeFeed(): HomeFeed = coroutineScope {
        val tag = "Xtream"
        // Cancellation is rethrown so a cancelled feed stops instead of turning into empty lists;
        // any other failure is logged and yields an empty list.
        suspend fun <T> load(what: String, block: suspend () -> List<T>): List<T> = try { block() } catch (e: CancellationException) { throw e } catch (t: Throwable) { Log.w(tag, "$what failed", t); emptyList() }

        /** Pick the user's chosen categories by name, or fall back to the first three. */
        fun pick(cats: List<Category>, chosen: Set<String>): List<Category> =
            if (chosen.isEmpty()) cats.take(3) else cats.filter { it.name in chosen }

        // These three loads run one after another, and a failed one leaves its list empty, so the
        // rails built from it get no categories.
        val liveCats = load("live categories") { liveCats() }
        val vodCats = load("vod cats") { vodCats() }
        val seriesCats = load("series cats") { seriesCats() }
        // Maps VOD and series category ids to names; if an id appears in both, the series name
        // wins. Live categories are left out.
        val catNames = (vodCats + seriesCats).associate { it.id to it.name }

        // Launch the curated rails concurrently (async) so they fetch in
        // parallel instead of strictly one after another.
        val live = async { liveStripRail(liveCats, this@XtreamContentRepository) }
        val trending = async { trendingRail(vodCats, this@XtreamContentRepository, catNames) }
        val fresh = async { newSeriesRail(seriesCats, this@XtreamContentRepository, catNames) }

        // Categories whose names mark them as new for the current year feed the
        // hero rails and the year rows.
        val year = currentYearUtc()
        val movieYearCats = vodCats.filter { isNewCategory(it.name, year) }
        val seriesYearCats = seriesCats.filter { isNewCategory(it.name, year) }
        val heroMovies = async { heroMoviesRail(movieYearCats, this@XtreamContentRepository, catNames) }
        val heroSeries = async { heroSeriesRail(seriesYearCats, this@XtreamContentRepository, catNames) }
        // One row per new category, up to eight each. Movies run first, then series.
        val newMovieRows = movieYearCats.take(8)
            .map { cat -> async { newMovieRow(cat, this@XtreamContentRepository, catNames) } }
        val newSeriesRows = seriesYearCats.take(8)
            .map { cat -> async { newSeriesRow(cat, this@XtreamContentRepository, catNames) } }
        // A null row is dropped, and the rest keep their category order.
        val newMovieRowsResolved = newMovieRows.awaitAll().filterNotNull()
        val newSeriesRowsResolved = newSeriesRows.awaitAll().filterNotNull()
        // Later rails drop titles the year rows already showed, so nothing repeats
        // on the home screen.
        val featuredTitles = (newMovieRowsResolved + newSeriesRowsResolved)
            .map { it.title }.toSet()

        // Up to six movie and six series rails fill in beneath the year rows,
        // minus anything the year rows already showed.
        val extraMovies = load("movie rails") { movieRails() }.filterNot { it.title in featuredTitles }.take(6)
        // The repeats are filtered out before take(6), so later rails fill the slots: if two of
        // the first six repeat, rails seven and eight move up. Titles match only when exactly
        // equal.
        val extraSeries = load("series rails") { seriesRails() }.filterNot { it.title in featuredTitles }.take(6)

        HomeFeed(
            liveStrip = live.await(),
            heroMovies = heroMovies.await(),
            heroSeries = heroSeries.await(),
            trending = trending.await(),
            newSeries = fresh.await(),
            newMovieRows = newMovieRowsResolved,
            newSeriesRows = newSeriesRowsResolved,
            curated = extraMovies + extraSeries,
        )
    }
}
