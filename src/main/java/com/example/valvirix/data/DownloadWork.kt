package com.example.valvirix.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Where download jobs, the queue pump and file clean-up run: off the UI thread, one failure stopping none. */
private val downloadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

internal fun launchDownloadWork(lazy: Boolean = false, block: suspend CoroutineScope.() -> Unit): Job =
    downloadScope.launch(start = if (lazy) CoroutineStart.LAZY else CoroutineStart.DEFAULT, block = block)
