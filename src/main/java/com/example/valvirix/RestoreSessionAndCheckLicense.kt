package com.example.valvirix

import com.example.valvirix.data.Session

// Cold-open path: restore the saved session, then check the license.
internal suspend fun restoreSessionAndCheckLicense() {
    Session.restore()
    // Runs after restore completes, so the license check sees the restored session.
    Session.checkLicense()
}
