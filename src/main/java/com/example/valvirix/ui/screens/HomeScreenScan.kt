/*
 * Suspending block that passes the full title list to Session.scanForNewContent each time it runs.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title
import kotlinx.coroutines.CoroutineScope

internal class HomeScreenScan(private val all: List<Title>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
      Session.scanForNewContent(all)
    }
  }
