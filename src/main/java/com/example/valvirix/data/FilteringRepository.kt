package com.example.valvirix.data

import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title

/**
 * Parental + content-control decorator. While Kids Mode is on, lists are
 * narrowed to the user's allowed categories. Categories hidden in Settings
 * and adult-gated categories are dropped, except the always-visible entries
 * (TV Guide, Favorites, All *). Titles with a hidden id are removed.
 * Channels go through the same Settings + adult + kids stack as titles.
 */
class FilteringRepository(private val delegate: ContentRepository) : ContentRepository {

    /**
     * Read on every access, so toggling Kids Mode applies to the next call without rebuilding this
     * repository.
     */
    private val kidsOn get() = Session.kidsMode

    /**
     * Hidden OR adult-gated categories. Never applied to the always-visible
     * entries (Favorites/All *).
     */
    private fun catHidden(label: String) =
        label !in ALWAYS_VISIBLE &&
            (label in Session.hiddenCategories || catAdultHidden(label))

    /** Adults-only label while the adult gate is closed. */
    private fun catAdultHidden(label: String) =
        AdultContent.hiding(Session.adultRevealed) && AdultContent.isAdultName(label)

    /**
     * A title is hidden when its id was hidden directly or its category is adult-gated.
     */
    private fun titleHidden(t: Title) =
        t.id in Session.hiddenTitleIds || titleAdultHidden(t)

    private fun titleAdultHidden(t: Title) =
        AdultContent.hiddenByGate(Session.adultRevealed, t.categoryName)

    private fun allowed(type: KidsContentType): Set<String> {
        val s = Session.kidsAllowedFor(type)
        // In Kids Mode the always-visible entries are never part of the allowed set.
        return if (kidsOn) s - ALWAYS_VISIBLE else s
    }

    private fun kidsAllowedCats(cats: List<Category>, type: KidsContentType): List<Category> {
        if (!kidsOn) return cats
        val a = allowed(type)
        // Always-visible entries survive only when the kids allowed set is non-empty, so an empty
        // allowed set leaves the list empty. allowed() has already removed them, so only the
        // second clause can match them.
        return cats.filter { it.label in a || (it.label in ALWAYS_VISIBLE && a.isNotEmpty()) }
    }

    private suspend fun kidsTitles(
        type: KidsContentType,
        label: String?,
        fetch: suspend (String?) -> List<Title>,
    ): List<Title> {
        // An adult-gated category opens nothing.
        if (label != null && catAdultHidden(label)) return emptyList()
        if (!kidsOn) return fetch(label).filterNot { titleHidden(it) }
        val a = allowed(type)
        // A null label or an always-visible label falls through to the union below. A specific
        // label opens only when it is both allowed and not hidden.
        if (label != null && label !in ALWAYS_VISIBLE) {
            return if (label in a && !catHidden(label)) {
                fetch(label).filterNot { titleHidden(it) }
            } else emptyList()
        }
        // Union over the allowed categories, deduped by id, minus hidden ones.
        val out = mutableListOf<Title>()
        for (c in a.filterNot { catHidden(it) }) {
            // A failing category contributes no rows instead of failing the whole union, so the
            // other allowed categories still show.
            val rows = try { fetch(c) } catch (_: Throwable) { emptyList() }
            out.addAll(rows)
        }
        // A title listed under several allowed categories appears once, keeping its first
        // occurrence in the allowed-set iteration order.
        return out.distinctBy { it.id }.filterNot { titleHidden(it) }
    }

    /** Drops hidden titles from the rail's items. */
    private fun Rail.pruned() = copy(items = items.filterNot(::titleHidden))

    companion object {
        /** System entries that category hiding never removes. */
        private val ALWAYS_VISIBLE = setOf(
            "TV Guide", "Favorites", "All Channels", "All Movies", "All Series",
        )
    }

    override suspend fun homeFeed(): HomeFeed {
        val feed = delegate.homeFeed()
        // Home rails mix movie and series categories, so the VOD filter accepts categories allowed
        // for either type.
        val vodAllow =
            if (kidsOn) allowed(KidsContentType.MOVIES) + allowed(KidsContentType.SERIES) else emptySet()
        // The empty sets are never consulted outside Kids Mode, because every filter using them
        // checks !kidsOn first.
        val liveAllow = if (kidsOn) allowed(KidsContentType.LIVE) else emptySet()

        // Each title is checked against its own category, because featured and trending lists are
        // not grouped by category.
        fun titles(items: List<Title>) = items
            .filterNot(::titleHidden)
            .filterNot { catHidden(it.categoryName) }
            .filter { !kidsOn || it.categoryName in vodAllow }

        // A rail is dropped when its own category is hidden or not allowed, and also when pruning
        // hidden titles leaves it with no items.
        fun rows(rails: List<Rail>) = rails
            .filterNot { catHidden(it.title) }
            .filter { !kidsOn || it.title in vodAllow }
            .map { it.pruned() }
            .filter { it.items.isNotEmpty() }

        return feed.copy(
            liveStrip = feed.liveStrip
                .filterNot { channelHidden(it) }
                .filterNot { catHidden(it.category) }
                .filter { !kidsOn || it.category in liveAllow },
            featuredNewMovies = titles(feed.featuredNewMovies),
            featuredNewSeries = titles(feed.featuredNewSeries),
            trendingMovies = titles(feed.trendingMovies),
            newSeries = titles(feed.newSeries),
            newMovieCatRows = rows(feed.newMovieCatRows),
            newSeriesCatRows = rows(feed.newSeriesCatRows),
            extraRails = rows(feed.extraRails),
        )
    }

    override suspend fun liveCategories() =
        kidsAllowedCats(
            delegate.liveCategories().filterNot { catHidden(it.label) },
            KidsContentType.LIVE,
        )

    override suspend fun channels(categoryLabel: String): List<Channel> {
        // An adult-gated category opens nothing.
        if (catAdultHidden(categoryLabel)) return emptyList()
        if (!kidsOn) {
            // Drop hidden channels and channels whose own category is adult-gated.
            return delegate.channels(categoryLabel)
                .filter { !channelHidden(it) && !catAdultHidden(it.category) }
        }
        val a = allowed(KidsContentType.LIVE)
        // In Kids Mode only allowed, non-hidden categories (or the always-visible
        // entries) open; each channel is then checked against the allowed set.
        if (categoryLabel !in ALWAYS_VISIBLE &&
            (categoryLabel !in a || catHidden(categoryLabel))) return emptyList()
        return delegate.channels(categoryLabel)
            .filter { it.category in a && !catHidden(it.category) && !channelHidden(it) }
    }

    private fun channelHidden(c: Channel) = Session.isChannelHidden(c.id)

    override suspend fun movieCategories() =
        kidsAllowedCats(
            delegate.movieCategories().filterNot { catHidden(it.label) },
            KidsContentType.MOVIES,
        )

    override suspend fun movieRails(): List<Rail> {
        // Drop rails of hidden categories, narrow to the allowed set in Kids
        // Mode, strip hidden titles from every rail and drop rails left empty.
        val rails = delegate.movieRails().filterNot { catHidden(it.title) }
        // This reuses the rail-title-as-category rule of homeFeed(), so a rail shows in Kids Mode
        // only when its title is an allowed movie category.
        val scoped = if (kidsOn) rails.filter { it.title in allowed(KidsContentType.MOVIES) } else rails
        return scoped
            .map { it.copy(items = it.items.filterNot(::titleHidden)) }
            .filter { it.items.isNotEmpty() }
    }

    override suspend fun seriesCategories() =
        kidsAllowedCats(
            delegate.seriesCategories().filterNot { catHidden(it.label) },
            KidsContentType.SERIES,
        )

    override suspend fun seriesRails(): List<Rail> {
        // Mirrors movieRails().
        val rails = delegate.seriesRails().filterNot { catHidden(it.title) }
        val scoped = if (kidsOn) rails.filter { it.title in allowed(KidsContentType.SERIES) } else rails
        return scoped
            .map { it.copy(items = it.items.filterNot(::titleHidden)) }
            .filter { it.items.isNotEmpty() }
    }

    override suspend fun movies(categoryLabel: String?) =
        kidsTitles(KidsContentType.MOVIES, categoryLabel) { delegate.movies(it) }

    override suspend fun series(categoryLabel: String?) =
        kidsTitles(KidsContentType.SERIES, categoryLabel) { delegate.series(it) }

    override suspend fun details(title: Title) = delegate.details(title)
    override suspend fun heroBackdrop(title: Title) = delegate.heroBackdrop(title)

    // Empty in Kids Mode; hidden titles are stripped otherwise.
    override suspend fun moreLikeThis(title: Title) =
        if (kidsOn) emptyList() else delegate.moreLikeThis(title).filterNot(::titleHidden)

    // Empty in Kids Mode. Hidden titles are stripped so Manage-hidden content
    // never resurfaces via search.
    override suspend fun search(query: String) =
        if (kidsOn) emptyList() else delegate.search(query).filterNotKeepingCap(::titleHidden)

    // Obeys the same category + hide rules as channels().
    override suspend fun searchChannels(query: String): List<Channel> {
        if (!kidsOn) return delegate.searchChannels(query)
            .filterNotKeepingCap { channelHidden(it) || catAdultHidden(it.category) }
        val a = allowed(KidsContentType.LIVE)
        // In Kids Mode a search hit must belong to an allowed, non-hidden category. The query
        // alone never widens what Kids Mode can reach.
        return delegate.searchChannels(query)
            .filterNotKeepingCap { it.category !in a || catHidden(it.category) || channelHidden(it) }
    }

    override suspend fun warmSearchIndex() = delegate.warmSearchIndex()

    override suspend fun epg(channelId: String, limit: Int) = delegate.epg(channelId, limit)

    override suspend fun fullEpg(channelId: String) = delegate.fullEpg(channelId)

    override suspend fun timeshiftUrl(channelId: String, startEpochSec: Long, durationMin: Int) =
        delegate.timeshiftUrl(channelId, startEpochSec, durationMin)

    /**
     * Favorites are empty in Kids Mode, matching search and moreLikeThis.
     */
    override suspend fun favoriteTitles(ids: Set<String>) =
        if (kidsOn) emptyList()
        else delegate.favoriteTitles(ids).filterNot(::titleHidden)

    // Obeys the same category rules as channels(): a channel's own hidden flag
    // is not enough on its own. Kids Mode narrows by allowed categories;
    // otherwise the hide/adult stack applies.
    override suspend fun favoriteChannels(ids: Set<String>): List<Channel> {
        if (!kidsOn) {
            return delegate.favoriteChannels(ids)
                .filter { !channelHidden(it) && !catAdultHidden(it.category) }
        }
        val a = allowed(KidsContentType.LIVE)
        return delegate.favoriteChannels(ids)
            .filter { it.category in a && !catHidden(it.category) && !channelHidden(it) }
    }
}
