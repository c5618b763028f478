package com.example.valvirix.platform

// QR scanning is unavailable on desktop; the scan reports no result.
val qrScannerSupported: Boolean = false

fun launchQrScan(onResult: (String?) -> Unit) {
    // Reports null synchronously, before launchQrScan returns.
    onResult(null)
}
