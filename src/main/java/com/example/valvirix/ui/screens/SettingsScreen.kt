package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.data.license.SupportLinks
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.topBarInset
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.theme.Tokens

@Composable
fun SettingsScreen(
    onOpenLogin: () -> Unit = {},
    onOpenActivation: () -> Unit = {},
    onOpenParental: () -> Unit = {},
    onOpenDownloads: () -> Unit = {},
    onOpenFavorites: () -> Unit = {},
    onOpenFollowing: () -> Unit = {},
    onOpenKids: () -> Unit = {},
    onOpenHidden: () -> Unit = {},
    onOpenOnboarding: () -> Unit = {},
    onOpenProfiles: () -> Unit = {},
    onOpenDevicePlaylists: () -> Unit = {},
    onOpenLanguage: () -> Unit = {},
    onOpenReminders: () -> Unit = {},
    onOpenWhatsNew: () -> Unit = {},
    onOpenHomeContent: () -> Unit = {},
    onOpenHomeSections: () -> Unit = {},
    onOpenSpeedTest: () -> Unit = {},
    onOpenAgeCheck: () -> Unit = {},
) {
    // Programmatic focus target for the initial focus request.
    val firstItemFocus = remember { FocusRequester() }
    // requestFocus throws if the requester isn't attached to a focusable node yet, so the failure
    // is swallowed instead of crashing the screen; focus then just stays where the framework puts
    // it.
    LaunchedEffect(Unit) {
        // Move keyboard/D-pad focus to the first actionable item on open.
        try { firstItemFocus.requestFocus() } catch (_: Throwable) {}
    }
    // Refresh the published support links in the background.
    LaunchedEffect(Unit) { SupportLinks.refresh() }
    // Read during composition because CompositionLocals can't be read from the click callbacks
    // that use it.
    val uriHandler = LocalUriHandler.current
    // Re-read on every recomposition.
    val theme = Session.themeIndex
    val accent = Session.accentIndex
    val sizeIdx = Session.textSizeIndex
    val showLogoutConfirm = remember { mutableStateOf(false) }
    val showShareFavorites = remember { mutableStateOf(false) }
    val showPrivacyCode = remember { mutableStateOf(false) }
    val showImportFavorites = remember { mutableStateOf(false) }
    // Currently active app icon, shown as the selected option in the App icon picker.
    val appIcon = remember { mutableStateOf(com.example.valvirix.platform.currentAppIcon()) }
    // App-icon change isn't live: the selection is parked here and the user is asked to
    // restart; only on confirm is the icon switched and the app restarted. On cancel the
    // pending choice is discarded, so nothing changes.
    val iconRestartPrompt = remember { mutableStateOf(false) }
    // Null means no icon choice is waiting for the restart prompt.
    val pendingAppIcon = remember { mutableStateOf<String?>(null) }
    val emailOpen = remember { mutableStateOf(false) }
    val emailDraft = remember { mutableStateOf("") }
    // Expanded state of the custom accent colour picker.
    val customAccentOpen = remember { mutableStateOf(false) }
    // HSV editor state for the custom accent picker, seeded from the current accent.
    val customHsv = remember {
        // Seeded once by remember, so later accent changes don't reset an open editor's values.
        mutableStateOf(rgbToHsv(Tokens.accent))
    }

    // Prepare derived data
    val creds = Session.credentials
    // Without credentials this is "Guest". An empty username gives an empty name, and avatarLetter
    // then falls back to "G".
    val displayName = creds?.username?.let { u -> u.replaceFirstChar { it.uppercase() } } ?: "Guest"
    val handle = if (creds != null) "${creds.username} · Xtream Codes" else "Not signed in · sample catalog"
    val avatarLetter = displayName.firstOrNull()?.uppercase() ?: "G"
    val lic = Session.license
    // A null license or an unrecognised status falls through to the activation prompt. For a trial
    // with daysLeft = 5 this reads tr("sub_trial") + " · 5 " + tr("sub_days_left").
    val subscriptionDesc = when (lic?.status) {
        "active" -> tr("sub_active") + if (com.example.valvirix.data.Session.licenseVerified) " · ✓" else ""
        "expired" -> tr("sub_expired")
        "trial" -> "${tr("sub_trial")} · ${lic.daysLeft} ${tr("sub_days_left")}"
        "invalid" -> if (lic.reason == "expired") tr("sub_key_expired") else tr("sub_invalid")
        else -> tr("sub_activate")
    }

    // Content blocks (reused across layouts)
    val profileBlock: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit = {
        SettingsProfileContent(displayName, handle, lic, creds, avatarLetter, showLogoutConfirm, this)
    }
    // The dialog flags are passed in so rows inside the sections can raise the overlays drawn
    // below.
    val sectionsBlock: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit = {
        SettingsSectionsContent(onOpenFavorites, onOpenFollowing, onOpenDevicePlaylists, onOpenDownloads, onOpenWhatsNew, onOpenReminders, onOpenHomeContent, onOpenHomeSections, onOpenProfiles, subscriptionDesc, onOpenActivation, onOpenParental, onOpenKids, onOpenHidden, onOpenAgeCheck, onOpenLanguage, onOpenOnboarding, onOpenSpeedTest, uriHandler, theme, firstItemFocus, sizeIdx, accent, customAccentOpen, customHsv, pendingAppIcon, appIcon, iconRestartPrompt, showShareFavorites, showImportFavorites, emailOpen, emailDraft, showLogoutConfirm, showPrivacyCode, this)
    }

    // The Box lets the overlays below stack on top of whichever layout is shown.
    Box(Modifier.fillMaxSize()) {
    // Compact uses one scrolling column. Otherwise the profile and the sections scroll
    // independently side by side.
    if (LocalIsCompact.current) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(start = stagePad(), end = stagePad(), top = topBarInset(), bottom = 40.dp)) {
            profileBlock(); Spacer(Modifier.height(24.dp)); sectionsBlock()
        }
    } else {
        Row(Modifier.fillMaxSize()) {
            // The profile column has a fixed 350dp width, and the sections column takes the rest
            // through weight.
            Column(Modifier.width(350.dp).fillMaxHeight().verticalScroll(rememberScrollState())
                .padding(start = stagePad, top = topBarInset(), end = 26.dp, bottom = 30.dp)) { profileBlock() }
            Column(Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState())
                .padding(start = 8.dp, top = topBarInset(), end = stagePad, bottom = 40.dp)) { sectionsBlock() }
        }
    }
    // Overlays are drawn after the layout and in this order, so a later one covers an earlier one
    // if several are open.
    if (showPrivacyCode.value) {
        PrivacyCodeOverlay(onDismiss = { showPrivacyCode.value = false })
    }
    if (showShareFavorites.value) {
        ShareFavoritesOverlay(onDismiss = { showShareFavorites.value = false })
    }
    if (showImportFavorites.value) {
        ImportFavoritesOverlay(onDismiss = { showImportFavorites.value = false })
    }
    if (showLogoutConfirm.value) {
        // The flag is cleared before logging out so the overlay doesn't come back if this screen
        // recomposes.
        LogoutConfirmOverlay(
            onConfirm = {
                showLogoutConfirm.value = false
                Session.logout()
                onOpenLogin()
            },
            onCancel = { showLogoutConfirm.value = false },
        )
    }

    // App-icon restart prompt: confirm switches to the pending icon and restarts the
    // app; cancel discards the pending choice (picker stays on the current icon).
    if (iconRestartPrompt.value) {
        // Confirm order matters: the icon is switched before the restart, and appIcon is re-read
        // from the platform rather than copied from the pending value. With no pending icon the
        // switch is skipped but the app still restarts.
        com.example.valvirix.ui.components.ConfirmDialog(
            title = trOr("set_app_icon_restart_title", "Restart to apply"),
            body = trOr("set_app_icon_restart_body", "Changing the icon restarts the app. Your home screen picks up the new icon once it does."),
            confirmLabel = trOr("set_app_icon_restart_now", "Restart now"),
            onConfirm = {
                iconRestartPrompt.value = false
                pendingAppIcon.value?.let { com.example.valvirix.platform.switchAppIcon(it) }
                pendingAppIcon.value = null
                appIcon.value = com.example.valvirix.platform.currentAppIcon()
                com.example.valvirix.platform.restartApp()
            },
            onDismiss = {
                iconRestartPrompt.value = false
                pendingAppIcon.value = null
            },
        )
    }
    }

}
