package com.example.valvirix.data

import com.example.valvirix.domain.Channel

/**
 * Channel numbers for one catalogue, used to resolve digits typed on the remote.
 *
 * Numbers may have big gaps (1, 2, 3, 5, 8, 13…). A digit sequence that no channel
 * number can still extend is not treated as a prefix; see [mayContinue].
 *
 * index → number: the channel's own number (negatives clamped to 0) when any
 * channel carries one, else the 1-based position. A 0 means the row has no
 * number and is never a target.
 */
class ChannelNumbers(channels: List<Channel>) {

    /**
     * One channel with a positive number switches every row to its own number; positions are used
     * only when no row has one.
     */
    private val numbered = channels.any { it.number > 0 }
    private val numbers = IntArray(channels.size) { i ->
        if (numbered) channels[i].number.coerceAtLeast(0) else i + 1
    }
    private val firstIndexOf: Map<Int, Int> = HashMap<Int, Int>().apply {
        // The first row carrying a number wins, so later duplicates and rows at 0 are never
        // targets.
        numbers.forEachIndexed { i, n -> if (n > 0 && n !in this) put(n, i) }
    }
    private val sorted = firstIndexOf.keys.toIntArray().also { it.sort() }

    /** The number a row answers to, or null when it has none. */
    fun numberAt(index: Int): Int? = numbers.getOrNull(index)?.takeIf { it > 0 }

    /** The index of the channel a number addresses, or -1 when no such channel. */
    fun indexOf(number: Int): Int = firstIndexOf[number] ?: -1

    /** Could the digit string still grow into a real channel number? */
    fun mayContinue(digits: String): Boolean {
        val prefix = digits.toLongOrNull() ?: return false
        // Long keeps prefix * 10 and the widened ranges from overflowing. For "1" this checks
        // 10..19, then 100..199, and so on up to the Int range.
        var lo = prefix * 10
        var hi = lo + 9
        // Check each longer length in turn until the range passes the Int range.
        while (lo <= Int.MAX_VALUE) {
            if (anyBetween(lo, hi)) return true
            lo *= 10
            hi = hi * 10 + 9
        }
        return false
    }

    private fun anyBetween(lo: Long, hi: Long): Boolean {
        // Lower bound via binary search over the sorted numbers.
        var a = 0
        var b = sorted.size
        while (a < b) {
            val m = (a + b) ushr 1
            // Ends with a at the first number >= lo, or at sorted.size when there is none.
            if (sorted[m] < lo) a = m + 1 else b = m
        }
        return a < sorted.size && sorted[a] <= hi
    }
}

const val CHANNEL_NUMBER_MAX_DIGITS = 5

/**
 * The typing machine behind the remote, per keypress given the digits typed so far.
 */
fun channelDigit(typed: String, digit: Int, numbers: ChannelNumbers): ChannelDigit {
    // 0 as the first key maps to Previous.
    if (typed.isEmpty() && digit == 0) return ChannelDigit.Previous
    val next = typed + digit
    // With channels 1, 2 and 12, typing "1" keeps waiting, while "2" completes at once.
    if (next.length < CHANNEL_NUMBER_MAX_DIGITS &&
        numbers.mayContinue(next)
    ) return ChannelDigit.Typing(next)
    return ChannelDigit.Complete(next) // max length reached or no number can extend these digits
}
