/*
 * Serializable record of one reminder, pairing a keyword with a channel, a program title and its
 * startAt time.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
data class ScheduledReminder(
    val id: Int,
    val keyword: String,
    val channelId: String,
    val channelName: String,
    val programTitle: String,
    val startAt: Long
)
