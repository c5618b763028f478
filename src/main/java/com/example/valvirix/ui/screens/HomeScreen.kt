/*
 * Builds the Home screen from a feed that is loaded again whenever the session's sign-in state,
 * repository or content filters change, showing skeleton rows while it is null. The loaded feed
 * supplies the hero slides, live strip, trending and new-series rows and category rails, and each
 * section is gated by Session visibility flags. The continue-watching row comes from Session watch
 * entries rather than the feed. A long press on one of its cards saves a page id in cwReturnTo,
 * and focus goes back to that card once loading finishes. Each new feed also records its rail
 * titles in Session, prefetches poster art off the main thread and then passes the titles to
 * HomeScreenScan.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.valvirix.data.EPISODE_ID_SUFFIX
import com.example.valvirix.data.Session
import com.example.valvirix.data.WatchEntry
import com.example.valvirix.data.oneCardPerSeries
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.FeaturedSlide
import com.example.valvirix.ui.components.FeaturedSlider
import com.example.valvirix.ui.components.ContentRow
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.LiveChannelRow
import com.example.valvirix.ui.components.PosterRow
import com.example.valvirix.ui.components.PosterSkeletonRow
import com.example.valvirix.ui.components.SectionHeader
import com.example.valvirix.ui.components.heroWantsBackdrop
import com.example.valvirix.ui.components.rememberHeroBackdrops
import com.example.valvirix.ui.components.withHeroBackdrop
import com.example.valvirix.ui.components.rememberScrollHintVisible
import com.example.valvirix.ui.components.ScrollHint
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.topBarInset
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import com.example.valvirix.i18n.tr

import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Number of hero slides when newly added movies or series are available.
private const val HERO_SLIDES = 24
// Number of hero slides taken from the top-rated trending movies otherwise.
private const val HERO_FALLBACK_SLIDES = 12

// Episode entries of a series map back to the series page id.
private fun cwPageId(id: String): String =
    if (id.startsWith("series_")) id.replace(EPISODE_ID_SUFFIX, "") else id

/**
 * Card that resumes the last watched live channel.
 */
@Composable
private fun ResumeLiveCard(channel: Channel, onPlay: (Channel) -> Unit) {
    // The same shape is given to FocusSurface and to the Row border, so the focus outline and the
    // drawn border have matching corners.
    val shape = RoundedCornerShape(14.dp)
    // The whole card is one focusable target, and clicking anywhere on it plays the channel.
    FocusSurface(
        shape = shape,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = stagePad(), end = stagePad()),
        focusScale = 1.02f,
        onClick = { onPlay(channel) },
    ) {
        Row(
            Modifier
                .background(Tokens.bg1)
                .border(1.dp, Tokens.line, shape)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Tokens.accentSoft),
                contentAlignment = Alignment.Center,
            ) { AppIcon(AppIconKind.Play, tint = Tokens.accent, size = 24.dp) }
            // weight(1f) gives the text the remaining width, so the trailing icon stays at the end
            // and a long channel name is cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(
                    tr("home_resume_live"),
                    color = Tokens.accent,
                    style = Type.overline,
                )
                // For example, a channel named News with number 5 reads "News · #5".
                Text(
                    "${channel.name} · #${channel.number}",
                    color = Tokens.text0,
                    style = Type.cardTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            AppIcon(AppIconKind.Play, tint = Tokens.text2, size = 20.dp)
        }
    }
}

/**
 * Tapping a series hero slide calls onOpen, while tapping a movie slide or a continue-watching
 * card calls onPlay; all other callbacks default to doing nothing.
 */
@Composable
fun HomeScreen(
    onOpen: (Title) -> Unit,
    onPlay: (Title) -> Unit,
    onSeeMore: (Rail) -> Unit = {},
    onPlayChannel: (Channel) -> Unit = {},
    onSeeAllLive: () -> Unit = {},
    onSeeAllMovies: () -> Unit = {},
    onSeeAllSeries: () -> Unit = {},
) {
    // Both values are keys of produceState below, so a change to either one restarts the feed
    // load.
    val signedIn = Session.signedIn
    val repo = Session.repository

    // Set when the signed-in feed request fails.
    var loadFailed by remember { mutableStateOf(false) }
    // Reloads whenever the sign-in state, repository or content filters change;
    // null while loading, an empty feed when signed out or on failure.
    val feed: HomeFeed? by produceState<HomeFeed?>(
        null, signedIn, repo, Session.hiddenCategories, Session.hiddenTitleIds, Session.kidsMode
    ) {
        // Resetting to null makes a reload, such as toggling kids mode, show skeletons again
        // instead of the stale feed, and it also clears the previous error flag.
        value = null
        loadFailed = false
        // A failed load becomes an empty feed and is flagged, so a signed-in failure shows
        // the load-error message.
        value = if (!signedIn) HomeFeed()
        else runCatching { repo.homeFeed() }.onFailure { loadFailed = true }.getOrDefault(HomeFeed())
    }
    val loading = feed == null
    // The layout below reads from f, so it never has to handle null and draws an empty feed while
    // loading.
    val f = feed ?: HomeFeed()

    val showFeatured = Session.showHero
    // Hero titles: new movies and series if there are any, otherwise the
    // best-rated trending movies.
    val useNew = f.featuredNewMovies.isNotEmpty() || f.featuredNewSeries.isNotEmpty()
    // The remember is keyed on the three lists, so the shuffle happens once per feed and not on
    // every recomposition. A rating that does not parse counts as 0.0, so ratings "8.1", "N/A" and
    // "7.4" sort as 8.1, 7.4, N/A.
    val featured = remember(f.featuredNewMovies, f.featuredNewSeries, f.trendingMovies) {
        if (!useNew) f.trendingMovies
            .sortedByDescending { it.rating.toDoubleOrNull() ?: 0.0 }
            .take(HERO_FALLBACK_SLIDES)
        else (f.featuredNewMovies + f.featuredNewSeries).shuffled().take(HERO_SLIDES)
    }
    // Backdrop lookup is requested only when the hero is shown and heroWantsBackdrop() allows it.
    val heroArt = rememberHeroBackdrops(featured, if (showFeatured) heroWantsBackdrop() else false)
    // When the hero is turned off the list stays empty, which makes heroLeads false and removes
    // the slider along with its spacer.
    val slides = if (!showFeatured) emptyList() else featured.map { t ->
        val art = t.withHeroBackdrop(heroArt)
        FeaturedSlide(
            title = t.title,
            imageUrl = t.posterUrl,
            subtitle = t.subtitle,
            onClick = { if (t.isSeries) onOpen(t) else onPlay(t) },
            backdropUrl = art.backdropUrl,
            rating = t.rating,
            year = t.year.takeIf { it > 0 }?.toString(),
            categoryName = t.categoryName,
            isFavorite = t.id in Session.favoriteTitleIds,
            onToggleFavorite = { Session.toggleFavoriteTitle(t.id, t.title) },
            onDetails = { onOpen(t) },
        )
    }

    // Continue watching is hidden in kids mode and skips hidden titles.
    val continueWatching: List<WatchEntry> =
        if (Session.showContinueWatching && !Session.kidsMode)
            // Hidden titles are removed before oneCardPerSeries runs on the entries.
            Session.visibleWatchEntries.filterNot { Session.isTitleHidden(it.id) }.oneCardPerSeries()
        else emptyList()
    // Page opened from a continue-watching card; focus returns to that card when coming back.
    var cwReturnTo by rememberSaveable { mutableStateOf<String?>(null) }
    // There is a single requester, and it is attached only to the card whose page id equals
    // cwReturnTo.
    val firstCwFocus = remember { FocusRequester() }
    // Keyed on loading, so the effect runs when loading finishes. cwReturnTo is saveable, which
    // keeps the id across the trip to the opened page and back.
    LaunchedEffect(loading) {
        if (loading || cwReturnTo == null) return@LaunchedEffect
        // The card may not be laid out yet, so retry for up to 12 frames.
        for (frame in 0 until 12) {
            withFrameNanos { }
            // requestFocus can throw while the requester is not yet attached. runCatching turns
            // that into false, so the loop waits another frame.
            if (runCatching { firstCwFocus.requestFocus() }.getOrDefault(false)) break
        }
        // Cleared after success or after 12 frames, so itemModifier stops attaching the requester
        // and later recompositions do not pull focus again.
        cwReturnTo = null
    }

    LaunchedEffect(f) {
        // The titles are stored in this order: new-movie category rails, new-series category
        // rails, then extra rails.
        Session.lastHomeRailTitles =
            (f.newMovieCatRows + f.newSeriesCatRows + f.extraRails).map { it.title }
    }

    LaunchedEffect(f) {
        // The live strip and the new hero titles are not included. A title that appears in several
        // rows is listed more than once, and prefetchHomeArt removes the duplicate URLs.
        val all = f.trendingMovies + f.newSeries +
            (f.newMovieCatRows + f.newSeriesCatRows + f.extraRails).flatMap { it.items }
        // Art prefetch runs off the main thread and is skipped when the feed has no titles; the
        // loaded titles are then scanned for new content.
        if (all.isNotEmpty()) withContext(Dispatchers.Default) { prefetchHomeArt(all) }
        // withContext suspends until the prefetch has finished enqueuing, so the scan starts only
        // after that. The scan is given the effect's coroutine scope.
        if (all.isNotEmpty()) HomeScreenScan(all)(this)
    }

    val topInset = topBarInset()
    val heroLeads = slides.isNotEmpty()
    // On wide layouts the hero slider runs behind the top bar.
    val heroBleeds = heroLeads && !LocalIsCompact.current
    val lazyState = rememberLazyListState()
    // The Box lets ScrollHint sit over the bottom of the list.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    LazyColumn(
        Modifier.fillMaxSize(),
        state = lazyState,
        contentPadding = PaddingValues(top = if (heroBleeds) 0.dp else topInset, bottom = 48.dp),
    ) {
        if (heroLeads) {
            item { FeaturedSlider(slides, topInset = if (heroBleeds) topInset else 0.dp) }
            item { Spacer(Modifier.height(24.dp)) }
        }

        // The section is also shown while loading, so LiveChannelRow can draw its loading state
        // before the strip arrives.
        if (Session.homeSectionVisible("hero") && (f.liveStrip.isNotEmpty() || loading)) {
            item { SectionHeader(tr("home_live_channels"), tr("home_tag_on_now"), onMore = onSeeAllLive) }
            item { LiveChannelRow(f.liveStrip, loading, onPlayChannel) }
            item { Spacer(Modifier.height(24.dp)) }
        }
        // The card appears only when a last live channel exists, kids mode is off and the
        // "resume_live" section is visible.
        Session.visibleLastLiveChannel
            ?.takeIf { !Session.kidsMode && Session.homeSectionVisible("resume_live") }
            ?.let { ch ->
                item { ResumeLiveCard(ch, onPlayChannel) }
                item { Spacer(Modifier.height(24.dp)) }
            }
        if (continueWatching.isNotEmpty()) {
            item { SectionHeader(tr("home_continue_watching")) }
            item {
                // Entries are shown as titles and tapping one plays it. Remove passes the entry id
                // to Session.clearProgress.
                PosterRow(
                    items = continueWatching.map { it.toTitle() },
                    onOpen = onPlay,
                    onRemove = { Session.clearProgress(it.id) },
                    onLongPress = { hit ->
                        // Open the page the entry belongs to, or play it directly.
                        val entry = continueWatching.firstOrNull { it.id == hit.id }
                        val page = entry?.pageToOpen { id -> Session.isTitleHidden(id) }
                        if (page != null) {
                            // The id is saved before navigating, so it is already in saveable
                            // state when the user comes back.
                            cwReturnTo = page.id
                            onOpen(page)
                        } else {
                            // When pageToOpen returns null, the long-pressed entry is played
                            // instead.
                            onPlay(hit)
                        }
                    },
                    itemModifier = { hit ->
                        if (cwReturnTo != null && cwPageId(hit.id) == cwReturnTo) {
                            // Matching uses cwPageId, so an episode entry whose id starts with
                            // "series_" loses EPISODE_ID_SUFFIX and matches the series page id
                            // saved in cwReturnTo.
                            Modifier.focusRequester(firstCwFocus)
                        } else {
                            Modifier
                        }
                    },
                )
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
        if (Session.homeSectionVisible("trending") && (f.trendingMovies.isNotEmpty() || loading)) {
            item { SectionHeader(tr("home_trending"), tr("home_tag_top10"), onSeeAllMovies) }
            item {
                // A skeleton appears only while loading with no items. After loading, an empty
                // list hides the whole section through the outer condition.
                if (loading && f.trendingMovies.isEmpty()) PosterSkeletonRow()
                else PosterRow(f.trendingMovies, onOpen)
            }
            item { Spacer(Modifier.height(24.dp)) }
        }

        if (Session.homeSectionVisible("series") && (f.newSeries.isNotEmpty() || loading)) {
            item {
                SectionHeader(tr("home_new_series"), tr("home_tag_just_added"), onSeeAllSeries)
            }
            item {
                if (loading && f.newSeries.isEmpty()) PosterSkeletonRow()
                else PosterRow(f.newSeries, onOpen)
            }
            item { Spacer(Modifier.height(24.dp)) }
        }

        // Each category rail needs both the "new_categories" group key and its own title as a
        // visible section key. Movie rails come before series rails.
        if (Session.homeSectionVisible("new_categories")) f.newMovieCatRows.plus(f.newSeriesCatRows)
            .filter { Session.homeSectionVisible(it.title) }
            .forEach { rail ->
            item {
                ContentRow(rail = rail, onOpen = onOpen, onSeeMore = onSeeMore,
                    badge = tr("home_tag_new"))
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
        // Extra rails are filtered only by their own titles and have no group key.
        val extraOke = f.extraRails.filter { Session.homeSectionVisible(it.title) }
        extraOke.forEach { rail ->
            item { ContentRow(rail = rail, onOpen = onOpen, onSeeMore = onSeeMore) }
            item { Spacer(Modifier.height(24.dp)) }
        }

        // Shown only after loading. It requires that both the feed and continue watching are
        // empty. Signed-out users and failed loads see the load-error text.
        if (!loading && f.isEmpty && continueWatching.isEmpty()) {
            item {
                Box(
                    Modifier.fillMaxWidth().padding(top = 80.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // A signed-in user whose load succeeded with nothing in it sees home_empty. A
                    // signed-out user, or a failed load, sees home_load_error.
                    Text(
                        if (signedIn && !loadFailed) tr("home_empty") else tr("home_load_error"),
                        color = Tokens.text3,
                        style = Type.rowTitle,
                    )
                }
            }
        }
    }
        // Receives heroLeads and a check that is true once the list has moved off its very top,
        // meaning the first visible index is above 0 or there is any scroll offset.
        ScrollHint(
            rememberScrollHintVisible(
                heroLeads,
                { lazyState.firstVisibleItemIndex > 0 || lazyState.firstVisibleItemScrollOffset > 0 },
            ),
            Modifier.align(Alignment.BottomCenter),
        )
    }
}

/** Warms the image cache with the posters of the Home feed's titles. */
private fun prefetchHomeArt(titles: List<Title>) {
    // The image loader comes from the process-wide singleton, so prefetched images share the cache
    // used when the posters are displayed.
    val context = PlatformContext.INSTANCE
    val loader = SingletonImageLoader.get(context)
    // Null or blank URLs are dropped and duplicates removed, so each poster URL is enqueued once.
    // enqueue returns without waiting for the image to load.
    titles.mapNotNull { it.posterUrl?.takeIf(String::isNotBlank) }.distinct().forEach { url ->
        loader.enqueue(ImageRequest.Builder(context).data(url).build())
    }
}
