package com.example.valvirix.platform

// QR scanning is unavailable on desktop; the scan reports no result.
actual val qrScannerSupported: Boolean = false

actual fun launchQrScan(onResult: (String?) -> Unit) {
    // Reports null synchronously, before launchQrScan returns.
    onResult(null)
}
