package com.example.valvirix.data

import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Programme
import com.example.valvirix.platform.formatClockTime
import com.example.valvirix.platform.nowEpochSeconds
import kotlin.coroutines.cancellation.CancellationException

/** Keyword reminders: upcoming programmes whose titles match user keywords. */

/** How far ahead of a programme's start the reminder fires (minutes). */
internal const val REMINDER_DEFAULT_LEAD_MINUTES = 10

/** Upper bound on the number of scheduled reminder alarms. */
internal const val REMINDER_MAX_SCHEDULED = 40

/** How many channels to scan for a keyword match. Each scan is a
 * [ContentRepository.fullEpg] read. */
internal const val REMINDER_MAX_SCAN_CHANNELS = 60

/** Only schedule reminders for programmes within this window (seconds). */
internal const val REMINDER_HORIZON_SECONDS = 7L * 24 * 60 * 60

/** Deterministic alarm id for a (channel, programme) pair — the same
 * programme always maps to the same id across re-scans. */
internal fun reminderIdFor(channelId: String, startAt: Long, title: String): Int =
    "$channelId|$startAt|$title".hashCode()

/** Route string the alarm opens: the reminded channel. */
internal fun reminderRouteFor(channelId: String): String = "ch:$channelId"

/** Keyword list with [keyword] added if not already present
 * (normalised duplicate check). Returns null if it is a no-op. */
internal fun withReminderKeyword(existing: List<String>, keyword: String): List<String>? {
    val kw = keyword.trim()
    val folded = normalizeForMatch(kw)
    // A keyword that normalises to empty is never added. The stored form is trimmed but not
    // normalised.
    if (folded.isEmpty() || existing.any { normalizeForMatch(it) == folded }) return null
    return existing + kw
}

/** Scan up to [REMINDER_MAX_SCAN_CHANNELS] channels' programmes
 * ([ContentRepository.fullEpg]) and return the ones starting within
 * [horizonSeconds] whose normalised title contains any normalised keyword,
 * sorted by start time. */
internal suspend fun scanEpgForKeywords(
    repo: ContentRepository,
    channels: List<Channel>,
    keywords: List<String>,
    now: Long = nowEpochSeconds(),
    horizonSeconds: Long = REMINDER_HORIZON_SECONDS,
): List<ReminderHit> {
    val needles = keywords
        .map { it.trim() to normalizeForMatch(it) }
        .filter { it.second.isNotEmpty() }
        .distinctBy { it.second }
    if (needles.isEmpty()) return emptyList()
    val until = now + horizonSeconds
    val hits = ArrayList<ReminderHit>()
    for (c in channels.take(REMINDER_MAX_SCAN_CHANNELS)) {
        // If one channel's read fails, that channel adds no hits and the rest of the scan still
        // runs.
        val progs = try { repo.fullEpg(c.id) } catch (e: CancellationException) { throw e } catch (_: Throwable) { emptyList() }
        progs.forEach { p ->
            if (p.start > now && p.start <= until) {
                val title = normalizeForMatch(p.title)
                // The first matching keyword in list order wins, and the hit reports its trimmed
                // spelling.
                val kw = needles.firstOrNull { title.contains(it.second) }?.first
                if (kw != null) hits += ReminderHit(c.id, c.name, p.title, p.start, kw)
            }
        }
    }
    return hits.sortedBy { it.start }
}

/** Re-scan the EPG for keyword matches in the horizon, schedule the
 * cap-bounded set, and cancel alarms for reminders that are no longer
 * wanted or already started. Reminders already armed (same id) keep their
 * alarm. Returns the wanted set.
 * [existing] is the currently-scheduled set. */
internal suspend fun refreshReminders(
    repo: ContentRepository,
    channels: List<Channel>,
    keywords: List<String>,
    leadMinutes: Int,
    existing: List<ScheduledReminder>,
    now: Long = nowEpochSeconds(),
): List<ScheduledReminder> {
    // With no keywords every alarm is cancelled and no EPG reads happen.
    if (keywords.isEmpty()) {
        existing.forEach { cancelReminderAlarm(it.id) }
        return emptyList()
    }
    val hits = scanEpgForKeywords(repo, channels, keywords, now)
    val wanted = hits.map {
        ScheduledReminder(
            id = reminderIdFor(it.channelId, it.start, it.programTitle),
            keyword = it.keyword,
            channelId = it.channelId,
            channelName = it.channelName,
            programTitle = it.programTitle,
            startAt = it.start,
        )
    }.distinctBy { it.id }.take(REMINDER_MAX_SCHEDULED)
    val wantedIds = wanted.map { it.id }.toSet()
    // Cancel alarms that are no longer wanted or whose programme has started.
    existing.forEach { old -> if (old.id !in wantedIds || old.startAt <= now) cancelReminderAlarm(old.id) }
    // Arm only the wanted reminders that aren't already armed.
    val liveIds = existing.filter { it.startAt > now }.map { it.id }.toSet()
    wanted.forEach { if (it.id !in liveIds) armReminderAlarm(it, leadMinutes, now) }
    return wanted
}

/** Re-arm alarms for persisted upcoming reminders and prune the expired ones. */
internal fun rescheduleAllReminders(store: PersistenceStore) {
    val st = store.load()
    val now = nowEpochSeconds()
    val live = st.scheduledReminders.filter { it.startAt > now }
    live.forEach { armReminderAlarm(it, st.reminderLeadMinutes, now) }
    if (live.size != st.scheduledReminders.size) {
        // Reloads before saving, so only scheduledReminders changes and the other fields keep
        // their latest stored values.
        store.save(store.load().copy(scheduledReminders = live))
    }
}

/** Fires [leadMinutes] before the start, but never sooner than 30 s from now. */
internal fun armReminderAlarm(r: ScheduledReminder, leadMinutes: Int, now: Long = nowEpochSeconds()) {
    if (r.startAt <= now) return
    // With a 10-minute lead, a start 1000 s away fires 400 s from now. A start 100 s away would
    // give a time 500 s in the past, so it fires at now + 30 instead.
    val fireAt = maxOf(r.startAt - leadMinutes.toLong() * 60, now + 30)
    scheduleReminderAlarm(
        id = r.id,
        triggerEpochSeconds = fireAt,
        title = r.programTitle,
        body = "${r.channelName} · ${formatClockTime(r.startAt)}",
        route = reminderRouteFor(r.channelId),
    )
}
