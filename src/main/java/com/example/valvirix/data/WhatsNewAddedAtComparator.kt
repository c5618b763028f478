/*
 * Sorts titles newest first by comparing their addedAt values with the operands swapped.
 */
package com.example.valvirix.data

import com.example.valvirix.domain.Title

/** Newest first, by [Title.addedAt]. */
public class WhatsNewAddedAtComparator : Comparator<Title> {
    /**
     * Comparing b against a reverses ascending order, so a later addedAt sorts earlier.
     */
    override fun compare(a: Title, b: Title): Int = b.addedAt.compareTo(a.addedAt)
}
