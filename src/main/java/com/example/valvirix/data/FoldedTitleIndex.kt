package com.example.valvirix.data

import com.example.valvirix.domain.Title

/** Wraps the search index in a [FoldedList] keyed by title, prefolded up front. */
internal fun List<Title>.foldedTitleIndex(): FoldedList<Title> = FoldedList(this) { it.title }.prefold()
