/*
 * Records one channel programme that a reminder keyword matched, with its start time.
 */
package com.example.valvirix.data

data class ReminderHit(
    val channelId: String,
    val channelName: String,
    val programTitle: String,
    /** 开播时间。 */
    val start: Long,
    /** 触发命中的提醒关键词。 */
    val keyword: String,
)
