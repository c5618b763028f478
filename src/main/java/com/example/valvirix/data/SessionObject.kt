package com.example.valvirix.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The app's state: what is signed in, what the user chose, and the work that runs in the
 * background. Screens read its Compose-backed properties and call its actions; what survives a
 * restart is kept in [PersistedState] through [PersistenceStore].
 */
object Session {
    // region core: persisted state
    private val store = PersistenceStore()

    /** The state as last saved; every change goes through [updatePersisted]. */
    var persisted by mutableStateOf(PersistedState())
        private set

    /** Applies [change] to the persisted state and saves it. */
    fun updatePersisted(change: (PersistedState) -> PersistedState) {
        persisted = change(persisted)
        store.save(persisted)
    }
    // endregion

    // region start, access, licence, update

    // endregion

    // region sign-in, profiles, refresh, offline

    // endregion

    // region home, navigation

    // endregion

    // region browse, favourites, follows, hidden, kids

    // endregion

    // region details, search, watch progress
    /** Recent search terms, newest first; saved. */
    val searchHistory: List<String> get() = persisted.searchHistory

    /** Puts [query] at the front of the history (once, ignoring case), keeping the newest few. */
    fun recordSearch(query: String) {
        val q = query.trim()
        if (q.isEmpty()) return
        updatePersisted { st ->
            st.copy(searchHistory = (listOf(q) + st.searchHistory.filterNot { it.equals(q, ignoreCase = true) })
                .take(SEARCH_HISTORY_MAX))
        }
    }

    fun removeSearch(term: String) = updatePersisted { st -> st.copy(searchHistory = st.searchHistory - term) }

    fun clearSearchHistory() = updatePersisted { it.copy(searchHistory = emptyList()) }

    /** Everything being watched, newest first; saved. */
    val watchEntries: List<WatchEntry> get() = persisted.watchEntries

    /** The entries a "continue watching" row shows: started and not yet finished. */
    val visibleWatchEntries: List<WatchEntry>
        get() = watchEntries.filter { it.positionMs > 0L && it.fraction < WATCHED_FRACTION }

    /** Ids of titles and episodes watched to the end (or marked so). */
    val watchedIds: Set<String> get() = persisted.watchedIds

    fun isWatched(id: String): Boolean = id in watchedIds

    /** Resume fraction (0..1) of the entry [id], or 0 when it has none. */
    fun progressFraction(id: String): Float = watchEntries.firstOrNull { it.id == id }?.fraction ?: 0f

    /**
     * Saves where [title] stopped. Near its end the title counts as watched and leaves the list;
     * otherwise its entry moves to the front (a newer watch undoes an earlier removal).
     */
    fun recordProgress(title: com.example.valvirix.domain.Title, label: String?, positionMs: Long, durationMs: Long) {
        if (durationMs <= 0L) return
        val now = com.example.valvirix.platform.nowEpochSeconds()
        val entry = WatchEntry(
            id = title.id, title = title.title, subtitle = label.orEmpty(), isSeries = title.id.startsWith("series_"),
            gradientFrom = title.gradientFrom, gradientTo = title.gradientTo, posterUrl = title.posterUrl,
            streamUrl = title.streamUrl, label = label, positionMs = positionMs, durationMs = durationMs,
            updatedAt = now, categoryName = title.categoryName,
        )
        updatePersisted { st ->
            if (entry.fraction >= WATCHED_FRACTION) {
                val (left, removed) = finishWatchEntry(st.watchEntries, st.removedProgress, entry.id, entry.streamUrl, now)
                st.copy(watchEntries = left, removedProgress = removed, watchedIds = st.watchedIds + entry.id)
            } else {
                st.copy(
                    watchEntries = (listOf(entry) + st.watchEntries.filterNot { it.id == entry.id }).take(WATCH_ENTRIES_MAX),
                    removedProgress = reviveWatchEntry(st.removedProgress, entry),
                )
            }
        }
    }

    /** Removes the entry [id] (for a series, every episode of it) from the list. */
    fun clearProgress(id: String) = updatePersisted { st ->
        val (left, removed) = removeWatchEntry(st.watchEntries, st.removedProgress, id, com.example.valvirix.platform.nowEpochSeconds())
        st.copy(watchEntries = left, removedProgress = removed)
    }

    private const val SEARCH_HISTORY_MAX = 10
    private const val WATCH_ENTRIES_MAX = 20
    private const val WATCHED_FRACTION = 0.95f
    // endregion

    // region playback, downloads

    // endregion

    // region guide, reminders
    /** Words that make a coming programme a reminder; saved. */
    val reminderKeywords: List<String> get() = persisted.reminderKeywords

    /** Adds [keyword] unless it is blank or already there (ignoring case and accents). */
    fun addReminderKeyword(keyword: String) {
        val next = withReminderKeyword(reminderKeywords, keyword) ?: return
        updatePersisted { it.copy(reminderKeywords = next) }
    }

    fun removeReminderKeyword(keyword: String) =
        updatePersisted { st -> st.copy(reminderKeywords = st.reminderKeywords - keyword) }

    /** Minutes before the start that a reminder fires. */
    val reminderLeadMinutes: Int get() = persisted.reminderLeadMinutes

    fun setReminderLead(minutes: Int) = updatePersisted { it.copy(reminderLeadMinutes = minutes) }

    /** The coming programmes that match a keyword, as last scanned. */
    val scheduledReminders: List<ScheduledReminder> get() = persisted.scheduledReminders

    /** True while [refreshRemindersNow] reads the guide. */
    var remindersScanning by mutableStateOf(false)
        private set

    /** Reminders read the signed-in provider's guide. */
    val remindersSupported: Boolean get() = isSignedIn()

    /** Scans the guide of every channel for the keywords and keeps the matches (alarms armed). */
    suspend fun refreshRemindersNow() {
        remindersScanning = true
        try {
            val keywords = reminderKeywords
            val channels = if (keywords.isEmpty()) emptyList()
            else runCatching { repository.channels(ALL_CHANNELS) }.getOrDefault(emptyList())
            val wanted = refreshReminders(repository, channels, keywords, reminderLeadMinutes, scheduledReminders)
            updatePersisted { it.copy(scheduledReminders = wanted) }
        } finally {
            remindersScanning = false
        }
    }

    private const val ALL_CHANNELS = "All Channels"
    // endregion

    // region settings, parental, language

    // endregion

    // region device playlists, sync, favourites sharing

    // endregion

    // region notifications, what's new, onboarding

    // endregion
}
