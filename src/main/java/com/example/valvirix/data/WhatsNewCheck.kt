package com.example.valvirix.data

import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds
import java.util.concurrent.CancellationException

/** "New this week": notifies about titles found by the 7-day catalog scan. */
internal suspend fun checkWhatsNew() {
    val recent: List<Title> = try {
        Session.whatsNewCatalog()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled scan stops here instead of being logged as a
        // failure.
        throw e
    } catch (t: Throwable) {
        Log.w("WhatsNew", "7-day scan failed", t)
        emptyList()
    }
    if (recent.isEmpty()) return
    val newest = recent.maxOf { it.addedAt }
    val known = Session.whatsNewNotifiedAt
    if (known == null) {                    // first scan = baseline, nothing counts as "new"
        Session.whatsNewNotifiedAt = newest
        Session.updatePersisted { it.copy(whatsNewNotifiedAt = newest) }
        return
    }
    if (newest <= known) return             // nothing new since the last check — stay quiet
    // The marker is stored before anything is posted, so a failure below never repeats this notice
    // on the next scan.
    Session.whatsNewNotifiedAt = newest
    Session.updatePersisted { it.copy(whatsNewNotifiedAt = newest) }
    // Localized notice text, falling back to English.
    val title = Session.trOrDefault("whatsnew_notif_title", "New this week")
    val body = Session.trOrDefault("whatsnew_notif_body", "{0} titles added this week")
        .replace("{0}", recent.size.toString())
    // 604,800 seconds is seven days, so every newest timestamp in the same seven-day bucket gives
    // the same id.
    Session.pushNotice(
        AppNotification(
            id = "whatsnew_${newest / 604_800L}",   // one per week, not per scan
            kind = "new", title = title, body = body, timeSeconds = nowEpochSeconds(),
        ),
    )
    if (Session.notificationsEnabled) {
        postOsNotification(
            id = "whatsnew".hashCode(), title = title, body = body,
            route = WHATS_NEW_ROUTE, lines = recent.take(5).map { it.title },
        )
    }
}
