package com.example.valvirix.data

// Notification-feed policy, pure and shared across platforms.

// Cap for match-content notices.
const val NOTICE_CONTENT_CAP = 50

// System broadcasts get their own, tighter cap.
const val NOTICE_BROADCAST_CAP = 10

// Standing notices ("update"/"tip") always render regardless of the
// content cap.
fun isStandingNotice(kind: String) = kind == "update" || kind == "tip"
fun isOperatorBroadcast(kind: String) = kind == "system"

// Keeps the first contentCap match-content notices and the first broadcastCap
// system broadcasts, in input order, while passing standing notices through
// untouched (they never count toward either cap). Preserves the relative
// order of every kept element.
fun capNotices(
    all: List<AppNotification>,
    contentCap: Int = NOTICE_CONTENT_CAP,
    broadcastCap: Int = NOTICE_BROADCAST_CAP
): List<AppNotification> {
    var content = 0
    var broadcasts = 0
    // The counters advance in input order inside filter, so the 51st content notice and all later
    // ones are dropped; a cap of 0 drops that whole class.
    return all.filter { n ->
        when {
            // This is checked first, so standing notices never increment either counter.
            isStandingNotice(n.kind) -> true
            isOperatorBroadcast(n.kind) -> ++broadcasts <= broadcastCap
            else -> ++content <= contentCap
        }
    }
}

// Reading-order policy: standing notices lead, operator broadcasts follow,
// and match-content notices trail. Stable: each class keeps the caller's
// order.
fun orderNoticesForReading(all: List<AppNotification>): List<AppNotification> {
    val standing = all.filter { isStandingNotice(it.kind) }
    val broadcasts = all.filter { isOperatorBroadcast(it.kind) }
    // Any kind other than update, tip or system, including unknown ones, lands in this trailing
    // group.
    val spam = all.filter { !isStandingNotice(it.kind) && !isOperatorBroadcast(it.kind) }
    return standing + broadcasts + spam
}
