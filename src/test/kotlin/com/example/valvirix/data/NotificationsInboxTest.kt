/*
 * Works on the shared Session inbox, starting from an emptied one. A pushed notice whose id is
 * already present leaves one entry for that id, so three pushes give the order a, b and two
 * unread. Dismissal is checked in the persisted store, not only in memory.
 */
package com.example.valvirix.data

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The notifications inbox: new notices count as unread, then mark read, dismiss and clear. */
class NotificationsInboxTest {
    @Test
    fun markReadDismissAndClearActOnTheInbox() {
        Session.clearNotifications()
        Session.pushNotice(AppNotification("a", "new", "New this week", "3 titles"))
        Session.pushNotice(AppNotification("b", "follow", "Heat", "New episode"))
        Session.pushNotice(AppNotification("a", "new", "New this week", "4 titles"))
        assertEquals(listOf("a", "b"), Session.notifications.map { it.id })
        assertEquals(2, Session.unreadNotificationCount)
        Session.markNotificationsRead()
        assertEquals(0, Session.unreadNotificationCount)
        Session.dismissNotification("a")
        assertEquals(listOf("b"), PersistenceStore().load().notifications.map { it.id })
        Session.clearNotifications()
        assertTrue(Session.notifications.isEmpty())
    }
}
