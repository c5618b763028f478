package com.example.valvirix.ui.screens

import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title

/** Hands the loaded titles to [Session] to scan them for new content. */
internal suspend fun scanForNewContent(all: List<Title>) =
    Session.scanForNewContent(all)
