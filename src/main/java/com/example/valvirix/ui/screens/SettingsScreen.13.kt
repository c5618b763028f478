package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.example.valvirix.data.FavShareCreated
import com.example.valvirix.data.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Convert RGB→HSV (0-360° hue, 0-1 sat, 0-1 max). */
private fun rgbToHsv(c: androidx.compose.ui.graphics.Color): Triple<Float, Float, Float> {
    val r = c.red; val g = c.green; val b = c.blue
    val max = kotlin.math.max(r, kotlin.math.max(g, b))
    val min = kotlin.math.min(r, kotlin.math.min(g, b))
    val delta = max - min
    val h = when {
        delta == 0f -> 0f
        // Kotlin's % keeps the dividend's sign, so this can be negative and is wrapped below. For
        // example, r=1, g=0, b=0.5 gives -30°, which becomes 330°.
        max == r -> 60f * (((g - b) / delta) % 6f)
        max == g -> 60f * (((b - r) / delta) + 2f)
        else -> 60f * (((r - g) / delta) + 4f)
    }.let { if (it < 0f) it + 360f else it }
    // Black (max 0) reports saturation 0 instead of dividing by zero.
    val s = if (max == 0f) 0f else delta / max
    return Triple(h, s, max)
}

private fun colorToArgbLong(c: androidx.compose.ui.graphics.Color): Long =
    c.toArgb().toLong() and 0xFFFFFFFFL

private fun colorToHex(c: androidx.compose.ui.graphics.Color): String {
    // Rounds to nearest and clamps, so 0.5 becomes 128 ("80"). Alpha is not written out.
    fun Float.toHex() = (this * 255f + 0.5f).toInt().coerceIn(0, 255).toString(16).padStart(2, '0')
    return ("#" + c.red.toHex() + c.green.toHex() + c.blue.toHex()).uppercase()
}

/**
 * Format a unix-seconds timestamp as a calendar date in UTC.
 */
fun formatEpochDate(unixSec: Long): String {
    // Zero and negative timestamps show a dash, so every z below is at least 719468.
    if (unixSec <= 0L) return "—"
    // Convert epoch days → civil (Y, M, D).
    val z = unixSec / 86400L + 719468L
    val era = (if (z >= 0) z else z - 146096L) / 146097L
    val doe = z - era * 146097L
    val yoe = (doe - doe / 1460L + doe / 36524L - doe / 146096L) / 365L
    val y = yoe + era * 400L
    val doy = doe - (365L * yoe + yoe / 4L - yoe / 100L)
    val mp = (5L * doy + 2L) / 153L
    val d = (doy - (153L * mp + 2L) / 5L + 1L).toInt()
    // Months are counted from March (mp 0..11), so mp 10 and 11 map to January and February of the
    // following year. For example, unixSec=86400 gives doy 307, mp 10, and "Jan 2, 1970".
    val m = (mp + (if (mp < 10L) 3 else -9)).toInt()
    val yy = (y + (if (m <= 2) 1 else 0)).toInt()
    val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    val mn = months.getOrElse(m - 1) { "?" }
    return "$mn $d, $yy"
}

private fun getShowLogoutConfirm(className: MutableState<Boolean>): Boolean = className.value

private fun setShowLogoutConfirm(className: MutableState<Boolean>, value: Boolean) {
    className.value = value
}

private fun getShowShareFavorites(className: MutableState<Boolean>): Boolean = className.value

private fun setShowShareFavorites(className: MutableState<Boolean>, value: Boolean) {
    className.value = value
}

private fun getShowPrivacyCode(className: MutableState<Boolean>): Boolean = className.value

private fun setShowPrivacyCode(className: MutableState<Boolean>, value: Boolean) {
    className.value = value
}

private fun getShowImportFavorites(className: MutableState<Boolean>): Boolean = className.value

private fun setShowImportFavorites(className: MutableState<Boolean>, value: Boolean) {
    className.value = value
}

private fun getAppIcon(className: MutableState<String>): String = className.value

private fun setAppIcon(className: MutableState<String>, value: String) {
    className.value = value
}

private fun getIconRestartPrompt(className: MutableState<Boolean>): Boolean = className.value

private fun setIconRestartPrompt(className: MutableState<Boolean>, value: Boolean) {
    className.value = value
}

private fun getPendingAppIcon(className: MutableState<String>): String = className.value

private fun setPendingAppIcon(className: MutableState<String>, value: String) {
    className.value = value
}

private fun getEmailOpen(className: MutableState<Boolean>): Boolean = className.value

private fun setEmailOpen(className: MutableState<Boolean>, value: Boolean) {
    className.value = value
}

private fun getEmailDraft(className: MutableState<String>): String = className.value

private fun setEmailDraft(className: MutableState<String>, value: String) {
    className.value = value
}

private fun getCustomAccentOpen(className: MutableState<Boolean>): Boolean = className.value

private fun setCustomAccentOpen(className: MutableState<Boolean>, value: Boolean) {
    className.value = value
}

private fun getCustomHsv(className: MutableState<Triple<Float, Float, Float>>): Triple<Float, Float, Float> = className.value

private fun setCustomHsv(className: MutableState<Triple<Float, Float, Float>>, value: Triple<Float, Float, Float>) {
    className.value = value
}

private fun getResult(className: MutableState<FavShareCreated?>): FavShareCreated? = className.value

private fun setResult(className: MutableState<FavShareCreated?>, value: FavShareCreated?) {
    className.value = value
}

private fun getCode(className: MutableState<String>): String = className.value

private fun setCode(className: MutableState<String>, value: String) {
    className.value = value
}

private fun getBusy(className: MutableState<Boolean>): Boolean = className.value

private fun setBusy(className: MutableState<Boolean>, value: Boolean) {
    className.value = value
}

private fun getSummary(className: MutableState<Session.FavImportSummary?>): Session.FavImportSummary? = className.value

private fun setSummary(className: MutableState<Session.FavImportSummary?>, value: Session.FavImportSummary?) {
    className.value = value
}

private fun importFavoritesOverlaySubmit(scope: CoroutineScope, busy: MutableState<Boolean>, code: MutableState<String>, summary: MutableState<Session.FavImportSummary?>) {
    // The busy flag blocks a second import while one is running. Blank codes are ignored.
    if (!getBusy(busy) && getCode(code).isNotBlank()) {
        setBusy(busy, true)
        scope.launch {
            // The code is read again here, so any edits made after the check are what get sent.
            setSummary(summary, Session.importFavorites(getCode(code)))
            // The summary is set before busy clears, so the result shows by the time submitting is
            // allowed again.
            setBusy(busy, false)
        }
    }
}
