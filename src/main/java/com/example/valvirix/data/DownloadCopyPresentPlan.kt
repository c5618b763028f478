package com.example.valvirix.data

/** Whether a downloaded copy of [item] is present; used as the plan check in [Session.startDownload]. */
internal fun downloadCopyPresentPlan(item: DownloadItem): Boolean = downloadCopyPresent(item)
