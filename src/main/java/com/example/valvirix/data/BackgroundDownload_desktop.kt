package com.example.valvirix.data

// Desktop: no background download scheduling; these are no-ops.
fun platformRunDownloadInBackground(item: DownloadItem): Boolean = false
/**
 * Nothing is ever scheduled here, so there is nothing to cancel.
 */
fun platformCancelBackgroundDownload(id: String) {}
