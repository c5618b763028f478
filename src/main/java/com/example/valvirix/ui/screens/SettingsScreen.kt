/*
 * Builds the settings screen in Compose. SettingsScreen reads the theme, accent, text size,
 * credentials and license from Session and keeps the screen's local flags and drafts in remembered
 * MutableState holders. It passes them to a profile column and a sections column, which are
 * stacked in one scroll on compact screens and placed side by side otherwise. Most rows write
 * straight back to Session or call the navigation lambdas passed in. Other rows only raise a flag,
 * and SettingsScreen then draws the matching overlay over both columns. The custom accent is
 * edited as an HSV triple in fixed steps and saved to Session as a packed ARGB long.
 */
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
import com.example.valvirix.data.ACCENT_AUTO_INDEX
import com.example.valvirix.data.Session
import com.example.valvirix.data.license.SupportLinks
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.topBarInset
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.theme.Tokens
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Type
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.StreameowMark
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.widthIn
import com.example.valvirix.platform.SystemBackHandler
import com.example.valvirix.ui.components.closeOnBackKey
import com.example.valvirix.ui.components.keepFocusInside
import com.example.valvirix.ui.components.notARemoteStop
import com.example.valvirix.ui.components.tvClickable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.focusRequester
import com.example.valvirix.data.FavShareCreated
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.components.PairingQr
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.BoxScope
import com.example.valvirix.data.license.StoreBuild
import androidx.compose.foundation.layout.heightIn
import com.example.valvirix.platform.launchQrScan
import com.example.valvirix.platform.qrScannerSupported
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.ui.platform.UriHandler
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.data.StartScreen
import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.platformIsTelevision
import androidx.compose.foundation.layout.aspectRatio

/**
 * Every navigation target defaults to a no-op lambda, so a route the caller leaves out makes its
 * row do nothing when clicked. The overlay flags and drafts are remembered here, above the
 * compact/wide branch. Their values therefore survive a switch between the two layouts, and the
 * overlays are drawn over both columns.
 */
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
    // The effect runs once each time the screen enters composition. The try/catch swallows any
    // Throwable, such as the one requestFocus throws when the requester is not yet attached to a
    // node. In that case focus stays wherever it was.
    LaunchedEffect(Unit) {
        // Move keyboard/D-pad focus to the first actionable item on open.
        try { firstItemFocus.requestFocus() } catch (_: Throwable) {}
    }
    // Refresh the published support links in the background.
    LaunchedEffect(Unit) { SupportLinks.refresh() }
    // Read during composition, because a CompositionLocal can only be read there. The handler is
    // then passed down to the privacy row's click code, which runs outside composition.
    val uriHandler = LocalUriHandler.current
    // Re-read on every recomposition.
    val theme = Session.themeIndex
    // Compared with ACCENT_AUTO_INDEX, with each preset index 0..ACCENTS.lastIndex and with
    // CUSTOM_ACCENT_INDEX to decide which accent dot is drawn as selected.
    val accent = Session.accentIndex
    // Index into SIZES. The step buttons clamp it to 0..SIZES.lastIndex. An out-of-range value
    // held by Session shows an empty label rather than failing.
    val sizeIdx = Session.textSizeIndex
    // Raised both by the profile column's logout button and by the logout row at the end of the
    // sections. The overlay clears it on confirm or on dismiss.
    val showLogoutConfirm = remember { mutableStateOf(false) }
    // Each time this becomes true, a fresh ShareFavoritesOverlay enters composition, so every
    // opening requests a new share.
    val showShareFavorites = remember { mutableStateOf(false) }
    // Raised only on television platforms. On other platforms the privacy row tries to open the
    // link directly.
    val showPrivacyCode = remember { mutableStateOf(false) }
    // The import overlay keeps its code, busy and summary state inside itself, so closing and
    // reopening it starts again from an empty field.
    val showImportFavorites = remember { mutableStateOf(false) }
    // Currently active app icon, shown as the selected option in the App icon picker.
    val appIcon = remember { mutableStateOf(com.example.valvirix.platform.currentAppIcon()) }
    // App-icon change isn't live: the selection is parked here and the user is asked to
    // restart; only on confirm is the icon switched and the app restarted. On cancel the
    // pending choice is discarded, so nothing changes.
    val iconRestartPrompt = remember { mutableStateOf(false) }
    // Null whenever no restart prompt is showing. Otherwise it holds the APP_ICONS name picked
    // until the dialog is confirmed or dismissed.
    val pendingAppIcon = remember { mutableStateOf<String?>(null) }
    // While true, the contact-email row is replaced by the inline ContactEmailEditor.
    val emailOpen = remember { mutableStateOf(false) }
    // The editor's text. It is copied from the persisted contact email each time the editor opens,
    // so a cancelled edit never reaches Session.
    val emailDraft = remember { mutableStateOf("") }
    // Expanded state of the custom accent colour picker.
    val customAccentOpen = remember { mutableStateOf(false) }
    // HSV editor state for the custom accent picker, seeded from the current accent.
    val customHsv = remember {
        // Seeded once, when the screen enters composition, from the accent currently in Tokens.
        // remember has no key here, so a preset picked later does not re-seed the panel. Example:
        // an accent with red 1, green 0.5 and blue 0 seeds (30, 1, 1).
        mutableStateOf(rgbToHsv(Tokens.accent))
    }

    // Prepare derived data
    val creds = Session.credentials
    // The username with its first character upper-cased, for example "viewer" becomes "Viewer".
    // When no credentials are stored, "Guest" is used.
    val displayName = creds?.username?.let { u -> u.replaceFirstChar { it.uppercase() } } ?: "Guest"
    // Second line under the name. When signed in, it is the username followed by a provider label.
    // Otherwise it is a note that the sample catalog is in use.
    val handle = if (creds != null) "${creds.username} · Xtream Codes" else "Not signed in · sample catalog"
    // First character of displayName, upper-cased. The "G" fallback only applies when displayName
    // is empty, which happens if the stored username is an empty string.
    val avatarLetter = displayName.firstOrNull()?.uppercase() ?: "G"
    val lic = Session.license
    // Maps the license status string to the subtitle of the account row. For a trial the days left
    // are inserted, so daysLeft 5 reads as the trial text, " · 5 " and the days-left text. An
    // invalid key whose reason is "expired" is worded as an expired key. A null license, or any
    // unlisted status, shows the activate prompt. The check mark after "active" depends only on
    // Session.licenseVerified.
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
    // Both blocks are lambdas with a ColumnScope receiver, so either layout's Column can host them
    // unchanged. Passing `this` forwards that scope to content that needs Column-only modifiers
    // such as align.
    val sectionsBlock: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit = {
        SettingsSectionsContent(onOpenFavorites, onOpenFollowing, onOpenDevicePlaylists, onOpenDownloads, onOpenWhatsNew, onOpenReminders, onOpenHomeContent, onOpenHomeSections, onOpenProfiles, subscriptionDesc, onOpenActivation, onOpenParental, onOpenKids, onOpenHidden, onOpenAgeCheck, onOpenLanguage, onOpenOnboarding, onOpenSpeedTest, uriHandler, theme, firstItemFocus, sizeIdx, accent, customAccentOpen, customHsv, pendingAppIcon, appIcon, iconRestartPrompt, showShareFavorites, showImportFavorites, emailOpen, emailDraft, showLogoutConfirm, showPrivacyCode, this)
    }

    // Outer Box: the overlays below are composed after the column layout, so they are drawn on top
    // of whichever layout is active.
    Box(Modifier.fillMaxSize()) {
    // LocalIsCompact chooses between one shared scroll and two columns that each scroll on their
    // own.
    if (LocalIsCompact.current) {
        // Compact layout: one vertically scrolling column with the stage padding on both sides and
        // the top-bar inset at the top.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(start = stagePad(), end = stagePad(), top = topBarInset(), bottom = 40.dp)) {
            // Profile first, then the sections, 24dp apart, all moving together in the same
            // scroll.
            profileBlock(); Spacer(Modifier.height(24.dp)); sectionsBlock()
        }
    } else {
        // Wide layout: the profile on the left and the sections on the right, filling the full
        // height.
        Row(Modifier.fillMaxSize()) {
            // Fixed 350dp profile column with its own scroll state. Its end padding of 26dp
            // separates it from the sections.
            Column(Modifier.width(350.dp).fillMaxHeight().verticalScroll(rememberScrollState())
                .padding(start = stagePad(), top = topBarInset(), end = 26.dp, bottom = 30.dp)) { profileBlock() }
            // The sections take the remaining width through weight(1f) and scroll separately, so
            // scrolling a long settings list leaves the profile in place.
            Column(Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState())
                .padding(start = 8.dp, top = topBarInset(), end = stagePad(), bottom = 40.dp)) { sectionsBlock() }
        }
    }
    // Each overlay is composed only while its flag is true. The dismiss lambda clears the flag,
    // which removes the overlay and cancels its effects.
    if (showPrivacyCode.value) {
        PrivacyCodeOverlay(onDismiss = { showPrivacyCode.value = false })
    }
    if (showShareFavorites.value) {
        ShareFavoritesOverlay(onDismiss = { showShareFavorites.value = false })
    }
    if (showImportFavorites.value) {
        ImportFavoritesOverlay(onDismiss = { showImportFavorites.value = false })
    }
    // Confirm hides the dialog, clears the session through Session.logout and then calls the login
    // route. Dismiss only hides it, leaving the session untouched.
    if (showLogoutConfirm.value) {
        LogoutConfirmOverlay(
            onConfirm = {
                showLogoutConfirm.value = false
                Session.logout()
                onOpenLogin()
            },
            onDismiss = { showLogoutConfirm.value = false },
        )
    }

    // App-icon restart prompt: confirm switches to the pending icon and restarts the
    // app; cancel discards the pending choice (picker stays on the current icon).
    if (iconRestartPrompt.value) {
        // On confirm, switchAppIcon runs only when a pending name exists, and the pending value is
        // then cleared. appIcon is re-read from the platform rather than set to the pending name,
        // so the picker reflects what the platform reports. restartApp is called last.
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

// Theme options, accent colour list, app icon choices, text size options and the
// numeric steps used by the colour controls.
private val THEMES = listOf(
    ThemeOpt("Midnight Lime", 0xFF0E1014, 0xFF232833, 0xFFC6FF3D),
    ThemeOpt("OLED Black",    0xFF070708, 0xFF26262B, 0xFFC6FF3D),
    ThemeOpt("Grey",          0xFF24282F, 0xFF424955, 0xFFC6FF3D),
    ThemeOpt("Ocean Blue",    0xFF0C121C, 0xFF243044, 0xFF38BDF8),
    ThemeOpt("Daylight",      0xFFFFFFFF, 0xFFD5DAE2, 0xFF5BA800),
)
/**
 * Preset accent colours as ARGB longs. A dot's list index is what is saved through
 * Session.chooseAccent and later compared with Session.accentIndex, so reordering this list
 * changes which colour a saved index means.
 */
private val ACCENTS = listOf(
    0xFFC6FF3D, 0xFF28C76F, 0xFF2DD4BF, 0xFF38BDF8, 0xFF4361EE,
    0xFF8B5CF6, 0xFFD6409F, 0xFFFF6B9D, 0xFFFF4D6D, 0xFFFF922B, 0xFFFFD166,
)
/**
 * With eleven presets this equals 11, one past the last preset index 10, so the custom choice
 * never shares an index with a preset.
 */
private val CUSTOM_ACCENT_INDEX = ACCENTS.size // index just past the preset accents
/**
 * Pairs of an icon name and the colour of its picker dot. The name is compared with the current
 * icon to mark selection and is handed to switchAppIcon after the restart prompt is confirmed.
 */
private val APP_ICONS = listOf(
    "default" to 0xFFC6FF3D, "green" to 0xFF22C55E, "blue" to 0xFF38BDF8,
    "purple" to 0xFFA855F7, "red" to 0xFFF43F5E, "orange" to 0xFFF97316,
)
/**
 * Labels for the text-size steps, indexed by Session.textSizeIndex. Nine entries, so valid indices
 * run from 0 to 8.
 */
private val SIZES = listOf("70%", "80%", "90%", "100%", "110%", "120%", "130%", "140%", "150%")

// Colour picker constants. Hue in degrees; saturation/value as fractions.
private const val HUE_STEP = 15f     // hue increment
private const val SV_STEP = 0.05f    // saturation/value increment
private const val MIN_V = 0.20f      // lowest allowed value

/**
 * A tile with a large value over a small label. modifier has no default, and the callers pass
 * weight(1f) so that two stats share a row equally.
 */
@Composable
private fun Stat(value: String, label: String, modifier: Modifier) {
    Column(
        modifier.clip(RoundedCornerShape(Radius.m)).background(Tokens.bg2)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m)).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, color = Tokens.white, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Tokens.text3, fontSize = 11.sp, modifier = Modifier.padding(top = 3.dp))
    }
}

/**
 * Section heading, always drawn upper-cased. The top gap is set per call, while a fixed 13dp gap
 * separates it from the controls below.
 */
@Composable
private fun GroupLabel(text: String, top: Dp = 0.dp) = Text(
    text.uppercase(),
    color = Tokens.text3,
    style = Type.overline,
    modifier = Modifier.padding(top = top, bottom = 13.dp)
)

// Rounded tile holding either the brand mark on the accent gradient or a tinted icon.
@Composable
private fun IconBox(icon: AppIconKind, tint: Color, brand: Boolean) {
    // Non-brand tiles use a gradient whose two stops are the same colour. This gives a flat fill
    // while both branches still produce a Brush for the same background call.
    val bg = if (brand) Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2))
             else Brush.linearGradient(listOf(Color(0x0FFFFFFF), Color(0x0FFFFFFF)))
    Box(
        Modifier.size(40.dp).clip(RoundedCornerShape(Radius.s)).background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // The brand mark fills the whole 40dp tile, while an ordinary icon is drawn at 19dp,
        // centred and tinted.
        if (brand) StreameowMark(Modifier.size(40.dp))
        else AppIcon(icon, size = 19.dp, tint = tint)
    }
}

/**
 * The standard settings row. danger recolours the title. brandIcon swaps the icon tile for the
 * brand mark and hides the chevron. clickable = false draws the card without focus or click
 * handling, and onClick is then never called even though it is still required.
 */
@Composable
private fun SettingCard(
    icon: AppIconKind, title: String, desc: String, tint: Color = Tokens.white,
    danger: Boolean = false, brandIcon: Boolean = false, clickable: Boolean = true, onClick: () -> Unit,
) {
    // Built once so that the clickable and static branches draw identical row content.
    val body: @Composable () -> Unit = {
        settingCardContent(icon, tint, brandIcon, clickable, danger, title, desc)
    }
    // Non-clickable cards are drawn in a plain clipped box instead of a focusable surface.
    if (clickable) {
        // FocusSurface provides focus, click handling and a 1.5% scale-up while focused. The 10dp
        // bottom padding spaces consecutive cards.
        FocusSurface(
            shape = RoundedCornerShape(Radius.m), modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            focusScale = 1.015f, onClick = onClick,
        ) { focused -> settingCardFocusContent(body, focused) }
    } else {
        // Same 10dp bottom gap and rounded clip as the clickable branch, so a static card lines up
        // with the others.
        Box(Modifier.fillMaxWidth().padding(bottom = 10.dp).clip(RoundedCornerShape(Radius.m))) { body() }
    }
}

// This file holds part of the settings screen's top-level functions. This part
// defines FavShareCard, a full-screen scrim with a centred card that hosts
// the given content and dismisses when the scrim or back is pressed.
@Composable
private fun FavShareCard(
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Back reaches onDismiss through two routes: this platform back handler, and closeOnBackKey on
    // the scrim for key events.
    SystemBackHandler(enabled = true) { onDismiss() }
    // Remembered, so tvClickable keeps the same interaction source across recompositions.
    val scrimSrc = remember { MutableInteractionSource() }
    // The scrim fills the screen, so a click anywhere outside the card dismisses the overlay.
    Box(
        Modifier.fillMaxSize().background(Tokens.scrimStrong)
            .closeOnBackKey(onDismiss)
            .notARemoteStop()
            .tvClickable(scrimSrc) { onDismiss() },
        contentAlignment = Alignment.Center,
    ) {
        // One shape value is used for both the clip and the border, so the outline follows the
        // rounded corners exactly.
        val shape = RoundedCornerShape(Radius.l)
        val cardSrc = remember { MutableInteractionSource() }
        // The card is capped at 460dp wide. The caller's content runs in this Column's scope, so
        // align calls inside it position items within the card.
        Column(
            Modifier.widthIn(max = 460.dp).clip(shape)
                .background(Brush.verticalGradient(listOf(Tokens.bg1, Tokens.bg1.copy(alpha = 0.97f))))
                .border(1.dp, Tokens.materialLine, shape)
                .keepFocusInside()
                .notARemoteStop()
                // Swallows clicks so they don't reach the dismissing scrim.
                .tvClickable(cardSrc, {})
                .padding(26.dp),
            content = content,
        )
    }
}

/**
 * Requests a share when it enters composition and shows the FavShareCreated reply. A null result
 * means the request is still pending.
 */
@Composable
private fun ShareFavoritesOverlay(onDismiss: () -> Unit) {
    val result = remember { mutableStateOf<FavShareCreated?>(null) }
    // Runs once per opening, and the reply replaces null. That change recomposes the card from the
    // collecting text to the code, an error, or the nothing-to-share text.
    LaunchedEffect(Unit) { result.value = Session.shareFavorites() }
    val okFocus = remember { FocusRequester() }
    // Keyed on the result, so focus is requested onto OK again after the reply has recomposed the
    // card. Any failure of the request is ignored.
    LaunchedEffect(result.value) { runCatching { okFocus.requestFocus() } }
    FavShareCard(onDismiss) {
        shareFavoritesOverlayContent(result, okFocus, onDismiss)
    }
}

/**
 * Static overlay showing the privacy address. Its content never changes, so one focus request onto
 * OK when it opens is enough.
 */
@Composable
private fun PrivacyCodeOverlay(onDismiss: () -> Unit) {
    // Back closes the overlay.
    SystemBackHandler(enabled = true) { onDismiss() }
    val okFocus = remember { FocusRequester() }
    // Runs once on entry. runCatching drops the failure raised if the OK button is not yet
    // attached.
    LaunchedEffect(Unit) { runCatching { okFocus.requestFocus() } }
    FavShareCard(onDismiss) {
        PrivacyCodeOverlayContent(okFocus, onDismiss)
    }
}

/**
 * Public overlay showing the download address. It is built like the privacy overlay on
 * FavShareCard, and callers show or hide it by adding it to or removing it from composition.
 */
@Composable
fun DownloadAddressOverlay(onDismiss: () -> Unit) {
    val okFocus = remember { FocusRequester() }

    SystemBackHandler(true) { onDismiss() }

    // Put focus on the OK button once the overlay is shown
    LaunchedEffect(Unit) {
        // Focus lands on OK, the only control in the card, so a select press closes the overlay.
        runCatching { okFocus.requestFocus() }
    }

    FavShareCard(onDismiss = onDismiss) {
        // The card's ColumnScope is passed as a plain argument, because downloadAddressOverlayCard
        // is not a ColumnScope extension and still needs the scope to centre its items.
        downloadAddressOverlayCard(okFocus = okFocus, onDismiss = onDismiss, cardScope = this)
    }
}

/**
 * Full-screen card that imports favorites from a share code; on success
 * the import summary replaces the code entry step.
 */
@Composable
private fun ImportFavoritesOverlay(onDismiss: () -> Unit) {
    // The field text. FavImportField drops edits while busy is true.
    var code by remember { mutableStateOf("") }
    // Guards doImportNow, so a second import cannot start while one is running.
    var busy by remember { mutableStateOf(false) }
    // Null before any attempt. ok = true switches the card to the result view. ok = false keeps
    // the entry view and shows the message under the field.
    var summary by remember { mutableStateOf<Session.FavImportSummary?>(null) }
    // A composition-bound scope, so a running import coroutine is cancelled when the overlay
    // leaves composition.
    val scope = rememberCoroutineScope()
    val fieldFocus = remember { FocusRequester() }
    // On open, focus goes to the code field so the user can type immediately.
    LaunchedEffect(Unit) {
        runCatching { fieldFocus.requestFocus() }
    }
    val okFocus = remember { FocusRequester() }
    // Move focus to the OK button once an import succeeded.
    LaunchedEffect(summary?.ok) {
        if (summary?.ok == true) {
            runCatching { okFocus.requestFocus() }
        }
    }
    FavShareCard(onDismiss) {
        // Text used as a failed summary when the clipboard yields nothing usable.
        val msgPasteEmpty = tr("paste_empty")
        // A local function capturing the delegated state, so the keyboard Done action, the Import
        // button, paste and scan all share one guard. The trimmed code must be non-empty and no
        // import may already be running. busy is set before the coroutine starts, so a second
        // press in the meantime returns early.
        fun doImportNow() {
            val c = code.trim()
            if (busy || c.isEmpty()) return
            busy = true
            scope.launch {
                // assumeCloudFlow is passed as false. Whatever comes back, success or failure,
                // becomes the new summary.
                val result = Session.applyFavoritesImport(
                    c,
                    assumeCloudFlow = false
                )
                // busy is cleared once the call has returned, which re-enables imports. The result
                // is then published in summary.
                busy = false
                summary = result
            }
        }
        // Null when the platform has no scanner, which hides the scan button. A scanned code
        // replaces the field text and starts the import straight away.
        val scanForImport = rememberScanForImport { scanned ->
            code = scanned
            doImportNow()
        }
        // The title, body and code field. Keyboard Done submits through the same doImportNow guard
        // as the buttons.
        FavImportField(
            focus = fieldFocus,
            value = code,
            onChange = { code = it },
            busy = busy,
            onDone = { doImportNow() },
            modifier = Modifier.fillMaxWidth()
        )

        // show is true only for a successful summary, which switches this block to its result
        // view. onClear sets summary back to null, returning to code entry with the field text
        // kept.
        FavImportButtons(
            okFocus = okFocus,
            show = summary?.ok == true,
            onScan = scanForImport,
            onPaste = {
                val pasted = paste()
                if (!pasted.isNullOrBlank()) {
                    // Non-blank clipboard text replaces the field and imports at once. A blank or
                    // unreadable clipboard becomes a failed summary with the paste message
                    // instead.
                    code = pasted
                    doImportNow()
                } else summary = Session.FavImportSummary(false, message = msgPasteEmpty)
            },
            onClear = { summary = null },
            onImport = { doImportNow() },
            onCancel = onDismiss,

            summary = summary
        )
    }
}

// Logout confirmation overlay: a full-screen scrim with a card holding the
// title, body text and the cancel and confirm buttons.
@Composable
private fun LogoutConfirmOverlay(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back closes this sheet; focus starts on the Cancel button inside the dialog.
    SystemBackHandler(true) { onDismiss() }
    val cancelFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { cancelFocus.requestFocus() } }
    // Scrim: a click anywhere outside the card cancels the logout, just like Back and the Cancel
    // button.
    Box(
        Modifier
            .fillMaxSize()
            .background(Tokens.scrimStrong)
            .closeOnBackKey(onDismiss)
            .notARemoteStop()
            .tvClickable(remember { MutableInteractionSource() }, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // Clicks on the card itself are swallowed so they don't dismiss the
        // overlay, and focus is kept inside the card.
        Column(
            Modifier
                .widthIn(max = 440.dp)
                .clip(RoundedCornerShape(Radius.l))
                .background(
                    Brush.verticalGradient(
                        listOf(Tokens.bg1, Tokens.bg1.copy(alpha = 0.97f)),
                    ),
                )
                .border(1.dp, Tokens.materialLine, RoundedCornerShape(Radius.l))
                .keepFocusInside()
                .notARemoteStop()
                .tvClickable(remember { MutableInteractionSource() }, onClick = {})
                .padding(26.dp),
        ) {
            // Title in the screen-title style, reduced to 22sp to fit the card.
            Text(
                tr("set_logout_confirm_title"),
                color = Tokens.white,
                style = Type.screenTitle.copy(fontSize = 22.sp),
            )
            Text(
                tr("set_logout_confirm_body"),
                color = Tokens.text2,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
            // Cancel comes first and receives the initial focus. Only the primary second button
            // calls onConfirm.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 20.dp),
            ) {
                PillButton(
                    label = tr("set_cancel"),
                    onClick = onDismiss,
                    modifier = Modifier.focusRequester(cancelFocus),
                )
                PillButton(
                    label = tr("set_logout_confirm_yes"),
                    primary = true,
                    onClick = onConfirm,
                )
            }
        }
    }
}

/**
 * Inline editor that replaces the contact-email row. It holds no state of its own: the caller owns
 * the draft and decides what Save and Cancel do. The keyboard Done action calls the same onSave as
 * the Save button.
 */
@Composable
private fun ContactEmailEditor(
    value: String,
    onValueChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.m)
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(shape)
            .background(Tokens.bg2)
            .border(1.dp, Tokens.line, shape)
            .padding(16.dp),
    ) {
        // Email keyboard with a Done action. The "@" glyph is passed as EntryField's decoration.
        EntryField(
            label = tr("set_contact_email"),
            value = value,
            onValueChange = onValueChange,
            placeholder = tr("set_contact_email_placeholder"),
            glyph = "@",
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done,
            onImeAction = onSave,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            PillButton(tr("set_email_save"), true, onClick = onSave)
            PillButton(tr("set_cancel"), onClick = onCancel)
        }
        // Note under the buttons, in the smallest, dimmest text of the editor.
        Text(
            tr("set_contact_email_note"), color = Tokens.text3, fontSize = 12.sp,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}
/**
 * Dot for the automatic accent. Its fill follows the current accent pair through
 * rememberAutoAccentGradient, and it gets a 2dp outline while selected or focused.
 */
@Composable
private fun AutoAccentDot(selected: Boolean, onClick: () -> Unit) {
    // A 32dp circle that grows by 15% while focused.
    FocusSurface(
        shape = CircleShape,
        modifier = Modifier.size(32.dp),
        focusScale = 1.15f,
        onClick = onClick,
    ) { focused ->
        Box(
            Modifier
                .fillMaxSize()
                .clip(CircleShape)
                // Gradient fill for the Auto accent.
                .background(rememberAutoAccentGradient())
                .then(
                    if (selected || focused)
                        Modifier.border(2.dp, Tokens.text1, CircleShape)
                    else
                        Modifier
                ),
        )
    }
}

/**
 * Dot that toggles the custom accent panel. Its fill is a fixed gradient and does not change with
 * the custom colour chosen.
 */
@Composable
private fun CustomAccentDot(selected: Boolean, onClick: () -> Unit) {
    FocusSurface(
        shape = CircleShape,
        modifier = Modifier.size(32.dp),
        focusScale = 1.15f,
        onClick = onClick,
    ) { focused ->
        val hueTint = FeminineCustomHue
        // Outlined while selected or focused, the same rule as the Auto dot.
        Box(
            Modifier
                .fillMaxSize()
                .clip(CircleShape)
                // Pink radial gradient for the Custom accent.
                .background(
                    Brush.radialGradient(
                        listOf(
                            hueTint,
                            hueTint.copy(alpha = 0.7f),
                            Color(0xFFE85A8E),
                        ),
                    ),
                )
                .then(
                    if (selected || focused)
                        Modifier.border(2.dp, Tokens.text1, CircleShape)
                    else
                        Modifier,
                ),
        )
    }
}

// The custom accent colour panel: a preview swatch with its hex
// value and three hue, saturation and brightness step rows.
@Composable
private fun CustomAccentPanel(hsv: Triple<Float, Float, Float>, onPick: (Float, Float, Float) -> Unit) {
    // The panel is stateless. It renders the triple it is given and reports each step through
    // onPick, and the caller must write the new triple back before the panel changes.
    val (h, s, v) = hsv
    // Color.hsv takes hue in degrees (0..360) and saturation and value as 0..1 fractions, the same
    // units the step helpers produce.
    val preview = Color.hsv(h, s, v)
    Column(
        Modifier.fillMaxWidth()
            .padding(top = 14.dp)
            .clip(RoundedCornerShape(Radius.m))
            .background(Tokens.bg2)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Box(
                Modifier.size(44.dp).clip(CircleShape)
                    .background(preview).border(2.dp, Tokens.line, CircleShape),
            )
            Column {
                Text(tr("set_accent_custom"), color = Tokens.text2,
                    fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // Hex of the preview, e.g. #FF8000 for hue 30 at full saturation and value. The
                // text is monospaced so its width stays steady while stepping.
                Text(colorToHex(preview), color = Tokens.white,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace)
            }
        }
        // Hue slider
        val hueStep = remember(onPick, h, s, v) {
            { dir: Int -> customAccentPanelHueStep(onPick, h, s, v, dir) }
        }
        // Seven stops at 0, 60, ..., 360 degrees, so the bar shows the whole hue circle and ends
        // on the colour it starts with.
        val hueGradient = Brush.horizontalGradient(
            colors = (0..6).map { i -> Color.hsv(i * 60f, 1f, 1f) },
        )
        // Hue is mapped onto the bar as h / 360, so 180° puts the marker at the middle. The
        // readout drops the fraction, so 187.5 reads as 187°.
        HsvStepRow(
            label = tr("set_hue"), valueText = "${h.toInt()}°",
            fraction = h / 360f, brush = hueGradient, onStep = hueStep,
        )
        // Saturation slider
        val satStep = remember(onPick, h, s, v) {
            { dir: Int -> customAccentPanelSatStep(onPick, h, s, v, dir) }
        }
        // Runs from grey at the current hue and value to full saturation, so the bar previews what
        // each step does.
        val satGradient = Brush.horizontalGradient(
            colors = listOf(Color.hsv(h, 0f, v), Color.hsv(h, 1f, v)),
        )
        // Saturation is already 0..1, so it is used directly as the fill fraction. The readout
        // truncates, so 0.55 reads as 55%.
        HsvStepRow(
            label = tr("set_saturation"), valueText = "${(s * 100).toInt()}%",
            fraction = s, brush = satGradient, onStep = satStep,
        )
        // Brightness slider (Value in HSV)
        val valueStep = remember(onPick, h, s, v) {
            { dir: Int -> customAccentPanelValStep(onPick, h, s, v, dir) }
        }
        // Runs from value 0.2 to full value, matching the lowest brightness the step helper
        // allows.
        val valGradient = Brush.horizontalGradient(
            colors = listOf(Color.hsv(h, s, 0.2f), Color.hsv(h, s, 1f)),
        )
        // Brightness is mapped from its allowed 0.2..1 range onto the bar, so v = 0.6 gives (0.6 -
        // 0.2) / 0.8 = 0.5. A value seeded below 0.2 gives a negative fraction, which HsvStepRow
        // clamps.
        HsvStepRow(
            label = tr("set_brightness"), valueText = "${(v * 100).toInt()}%",
            fraction = (v - 0.2f) / 0.8f, brush = valGradient, onStep = valueStep,
        )
    }
}

// A label, followed by a row with a decrement button, a bar filled up to the
// given fraction, an increment button and a value readout.
@Composable
private fun HsvStepRow(
    label: String,
    valueText: String,
    fraction: Float,
    brush: Brush,
    onStep: (Int) -> Unit,
) {
    // The label sits above the row, with 14dp above and 6dp below it.
    Text(
        label,
        color = Tokens.text2,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
    )
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Minus and Plus pass -1 and 1 to onStep. Each caller multiplies that direction by its own
        // step size.
        StepBtn(AppIconKind.Minus) { onStep(-1) }
        // Track painted with the given brush. The child below is sized to the fraction clamped to
        // 0.02..1, so at zero the marker is still drawn at 2% of the width.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(14.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(brush)
                .border(1.dp, Tokens.line, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // thumb marker
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction.coerceIn(0.02f, 1f))
                    .fillMaxHeight(),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // A 4dp white marker at the end of the filled width, which places it at the
                // current position.
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .fillMaxHeight()
                        .background(Tokens.white),
                )
            }
        }
        // Plus comes after the track so that, left to right, the row reads decrease, position,
        // increase.
        StepBtn(AppIconKind.Plus) { onStep(1) }
        // Fixed 52dp width, so changing digits in the readout do not shift the buttons or resize
        // the track.
        Text(
            valueText,
            color = Tokens.white,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(52.dp),
        )
    }
}

/** Convert RGB→HSV (0-360° hue, 0-1 sat, 0-1 max). */
private fun rgbToHsv(c: androidx.compose.ui.graphics.Color): Triple<Float, Float, Float> {
    // Compose channel values, each a float from 0 to 1.
    val r = c.red; val g = c.green; val b = c.blue
    val max = kotlin.math.max(r, kotlin.math.max(g, b))
    val min = kotlin.math.min(r, kotlin.math.min(g, b))
    val delta = max - min
    // The channel holding the maximum picks the sector, with the +2 and +4 terms adding 120° and
    // 240°. Example: r = 1, g = 0.5, b = 0 gives max 1, delta 1 and h = 60 · 0.5 = 30.
    val h = when {
        delta == 0f -> 0f
        // Kotlin's % keeps the sign of the dividend, so a red sector with b > g yields a negative
        // hue, which the let below lifts by 360. Example: r = 1, g = 0, b = 0.5 gives -30, then
        // 330.
        max == r -> 60f * (((g - b) / delta) % 6f)
        max == g -> 60f * (((b - r) / delta) + 2f)
        else -> 60f * (((r - g) / delta) + 4f)
    }.let { if (it < 0f) it + 360f else it }
    // Saturation is delta / max. Black has max 0 and gets saturation 0 instead of a division by
    // zero.
    val s = if (max == 0f) 0f else delta / max
    // Value is the maximum channel, so a fully black accent seeds the panel with value 0.
    return Triple(h, s, max)
}

/**
 * toArgb returns a signed Int, and widening it to Long sign-extends opaque colours. The mask keeps
 * only the low 32 bits. Example: opaque white is Int -1, which becomes 4294967295 rather than -1.
 */
private fun colorToArgbLong(c: androidx.compose.ui.graphics.Color): Long =
    c.toArgb().toLong() and 0xFFFFFFFFL

/**
 * Each channel is scaled to 0..255, rounded by adding 0.5 before truncation, clamped, and padded
 * to two hex digits. 0.5 becomes 128, which is "80". Alpha is left out, so the result is #RRGGBB
 * in upper case.
 */
private fun colorToHex(c: androidx.compose.ui.graphics.Color): String {
    fun Float.toHex() = (this * 255f + 0.5f).toInt().coerceIn(0, 255).toString(16).padStart(2, '0')
    return ("#" + c.red.toHex() + c.green.toHex() + c.blue.toHex()).uppercase()
}

private fun getShowLogoutConfirm(state: MutableState<Boolean>): Boolean = state.value

private fun setShowLogoutConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowShareFavorites(state: MutableState<Boolean>): Boolean = state.value

private fun setShowShareFavorites(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowPrivacyCode(state: MutableState<Boolean>): Boolean = state.value

private fun setShowPrivacyCode(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowImportFavorites(state: MutableState<Boolean>): Boolean = state.value

private fun setShowImportFavorites(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getAppIcon(state: MutableState<String>): String = state.value

private fun setAppIcon(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getIconRestartPrompt(state: MutableState<Boolean>): Boolean = state.value

private fun setIconRestartPrompt(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getPendingAppIcon(state: MutableState<String>): String = state.value

private fun setPendingAppIcon(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getEmailOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setEmailOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getEmailDraft(state: MutableState<String>): String = state.value

private fun setEmailDraft(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getCustomAccentOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setCustomAccentOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCustomHsv(state: MutableState<Triple<Float, Float, Float>>): Triple<Float, Float, Float> = state.value

private fun setCustomHsv(state: MutableState<Triple<Float, Float, Float>>, value: Triple<Float, Float, Float>) {
    state.value = value
}

private fun getResult(state: MutableState<FavShareCreated?>): FavShareCreated? = state.value

private fun setResult(state: MutableState<FavShareCreated?>, value: FavShareCreated?) {
    state.value = value
}

private fun getCode(state: MutableState<String>): String = state.value

private fun setCode(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getBusy(state: MutableState<Boolean>): Boolean = state.value

private fun setBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSummary(state: MutableState<Session.FavImportSummary?>): Session.FavImportSummary? = state.value

private fun setSummary(state: MutableState<Session.FavImportSummary?>, value: Session.FavImportSummary?) {
    state.value = value
}

private fun importFavoritesOverlaySubmit(scope: CoroutineScope, busy: MutableState<Boolean>, code: MutableState<String>, summary: MutableState<Session.FavImportSummary?>) {
    if (!getBusy(busy) && getCode(code).isNotBlank()) {
        setBusy(busy, true)
        scope.launch {
            setSummary(summary, Session.importFavorites(getCode(code)))
            setBusy(busy, false)
        }
    }
}

// Row of a settings card: icon, title and description, plus a chevron when the card is clickable
// and has no brand icon.
@Composable
private fun settingCardContent(
    icon: AppIconKind,
    tint: Color,
    brandIcon: Boolean,
    clickable: Boolean,
    danger: Boolean,
    title: String,
    desc: String,
) {
    // The row draws its own bg2 fill and line border. The rounded clip comes from SettingCard's
    // container around it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Tokens.bg2)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Tile on the left. In brand mode it shows the brand mark and ignores tint.
        IconBox(icon = icon, tint = tint, brand = brandIcon)
        Column(modifier = Modifier.weight(1f)) {
            // Only the title changes colour for danger rows. The description stays in text3.
            Text(title, color = if (danger) Tokens.danger else Tokens.white, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(desc, color = Tokens.text3, fontSize = 13.sp)
        }
        if (!brandIcon && clickable) {
            Text("›", color = Tokens.text3, fontSize = 22.sp)
        }
    }
}

// Content of the card's focus surface; the focus state is not used.
@Composable
private fun BoxScope.settingCardFocusContent(body: @Composable () -> Unit, focused: Boolean) {
    body()
}

// Settings row with an icon, title, description and an on/off switch.
@Composable
private fun ToggleCard(icon: AppIconKind, title: String, desc: String, on: Boolean, onToggle: () -> Unit) {
    // FocusSurface receives only onClick here, so it uses its defaults for shape, modifier and
    // scale. onToggle takes no value, and the caller flips the setting itself.
    FocusSurface(onClick = onToggle) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Tokens.bg2)
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
                .padding(15.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Toggle rows always use a plain white-tinted tile, never the brand mark.
            IconBox(icon, Tokens.white, false)
            Column(Modifier.weight(1f)) {
                Text(title, color = Tokens.white, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(desc,  color = Tokens.text3, fontSize = 13.sp)
            }
            // Mirrors the on value passed in. The card keeps no state, so the switch moves only
            // when the caller's setting changes and recomposes it.
            SwitchView(on)
        }
    }
}

// Card content of the share-favorites overlay: status text or the share code with its QR,
// followed by an OK button.
@Composable
private fun ColumnScope.shareFavoritesOverlayContent(
    resultDelegate: MutableState<FavShareCreated?>,
    okFocus: FocusRequester,
    onDismiss: () -> Unit,
) {
    // The title stays the same in every state; only the body below changes.
    Text(tr("set_favshare"), color = Tokens.white, style = Type.screenTitle.copy(fontSize = 22.sp))
    // The branches are tested in order: null (still waiting), then failure, then success with a
    // blank code (nothing to share), then a usable code.
    val result = resultDelegate.value
    when {
        // Still collecting favorites.
        result == null -> Text(
            tr("favshare_collecting"),
            color = Tokens.text2,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 14.dp),
        )
        // A failure shows its own message, or the generic failure text when that message is blank.
        !result.ok -> Text(
            if (result.message.isBlank()) tr("favshare_failed") else result.message,
            color = Tokens.text2,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 14.dp),
        )
        // A successful reply without a code is shown as having nothing to share, with no QR.
        result.code.isBlank() -> Text(
            tr("favshare_none"),
            color = Tokens.text2,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 14.dp),
        )
        else -> {
            // 8-character codes are shown as two dash-separated groups of four.
            val pretty = if (result.code.length == 8) result.code.take(4) + "-" + result.code.drop(4) else result.code
            // Example: the code "AB12CD34" is displayed as "AB12-CD34". Codes of any other length
            // are shown unchanged.
            Text(
                pretty,
                color = Tokens.accent,
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 4.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 14.dp),
            )
            // The QR carries the raw code, without the dash.
            PairingQr(
                text = result.code,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp).size(150.dp),
            )
            // "{0}" in the template is replaced with the number of shared items, e.g. 12.
            Text(
                tr("favshare_ready").replace("{0}", result.count.toString()),
                color = Tokens.text2,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 12.dp),
            )
        }
    }
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The same OK button appears in every state, so the overlay can always be closed and the
        // focus request always has a target, even while waiting.
        PillButton(tr("common_ok"), primary = true, modifier = Modifier.focusRequester(okFocus), onClick = onDismiss)
    }
}

// Content of the privacy code overlay: the privacy link, its QR code when links are enabled,
// and the OK button that dismisses it.
@Composable
private fun ColumnScope.PrivacyCodeOverlayContent(
    okFocus: FocusRequester,
    onDismiss: () -> Unit,
) {
    // The title uses the same reduced screen-title style as the other overlay cards.
    Text(tr("set_privacy"), color = Tokens.white, style = Type.screenTitle.copy(fontSize = 22.sp))

    // linksOut decides whether the address is also offered as a scannable QR. The address is
    // printed as text in either case.
    if (StoreBuild.linksOut) {
        PairingQr(
            text = "https://app.example/privacy",
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 16.dp).size(180.dp),
        )
    }

    // Shown without its scheme: substringAfter drops everything up to and including "://".
    Text(
        "https://app.example/privacy".substringAfter("://"),
        color = Tokens.white,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp),
    )

    // The instruction matches the card: scan when a QR is shown, otherwise type the address.
    val instr = if (StoreBuild.linksOut) tr("set_privacy_scan") else tr("set_privacy_type")
    Text(instr, color = Tokens.text2, fontSize = 14.sp, modifier = Modifier.padding(top = 10.dp))

    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        PillButton(
            label = tr("common_ok"),
            primary = true,
            onClick = onDismiss,
            modifier = Modifier.focusRequester(okFocus),
        )
    }
}

/**
 * Same layout as the privacy card, but for the download address. It takes the card's ColumnScope
 * as a parameter and enters it with with(cardScope) only to build the centring modifiers.
 */
@Composable
private fun downloadAddressOverlayCard(
    okFocus: FocusRequester,
    onDismiss: () -> Unit,
    cardScope: ColumnScope
) {
    Text(tr("dl_card_title"), style = Type.screenTitle.copy(fontSize = 22.sp), color = Tokens.white)
    if (StoreBuild.linksOut) {
        // The QR appears only when linksOut is set, as in the privacy card.
        PairingQr("https://media-app.example/download", modifier = with(cardScope) { Modifier.align(Alignment.CenterHorizontally) }.padding(top = 16.dp).size(180.dp))
    }
    Text("https://media-app.example/download".substringAfter("://"), color = Tokens.white, fontSize = 18.sp, fontWeight = FontWeight.Bold,
        modifier = with(cardScope) { Modifier.align(Alignment.CenterHorizontally) }.padding(top = 12.dp))
    // The instruction key is chosen by the same linksOut test as the QR above, so the wording
    // always matches what is shown.
    Text(tr(if (StoreBuild.linksOut) "dl_card_scan" else "dl_card_type"), color = Tokens.text2, fontSize = 14.sp, modifier = Modifier.padding(top = 10.dp))
    Row(modifier = Modifier.padding(top = 20.dp)) {
        PillButton(tr("common_ok"), primary = true, onClick = onDismiss, modifier = Modifier.focusRequester(okFocus))
    }
}

private fun importFavoritesOverlayOnCodeChange(
    code: MutableState<String>,
    it: String
) {
    code.value = it
}

// Keeps only the letters and digits of a scanned code and submits it when anything is left.
private fun importFavoritesOverlayScan(
    code: MutableState<String>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    summary: MutableState<Session.FavImportSummary?>,
    raw: String?
) {
    val clean = (raw ?: "").uppercase().filter { it.isLetterOrDigit() }
    if (clean.isNotEmpty()) {
        code.value = clean
        importFavoritesOverlaySubmit(scope, busy, code, summary)
    }
}

// Body of the import-favourites card: the result summary once an import succeeded,
// otherwise the code field (with any error message) and the action buttons.
@Composable
private fun ColumnScope.ImportFavoritesOverlayContent(
    fieldFocus: FocusRequester,
    scope: CoroutineScope,
    summaryState: MutableState<Session.FavImportSummary?>,
    okFocus: FocusRequester,
    onDismiss: () -> Unit,
    codeState: MutableState<String>,
    busyState: MutableState<Boolean>,
) {
    Text(
        tr("set_favimport"),
        color = Tokens.white,
        style = Type.screenTitle.copy(fontSize = 22.sp),
    )
    val sum = getSummary(summaryState)
    if (sum?.ok == true) {
        Text(
            tr("favimport_summary")
                .replace("{0}", sum.added.toString())
                .replace("{1}", sum.already.toString())
                .replace("{2}", sum.missing.size.toString()),
            modifier = Modifier.padding(top = 12.dp),
            color = Tokens.text2,
            fontSize = 14.sp,
        )
        if (sum.missing.isNotEmpty()) {
            Text(
                tr("favimport_missing"),
                modifier = Modifier.padding(top = 10.dp),
                color = Tokens.white,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // At most 30 missing entries, in a scrollable box of limited height.
            Text(
                sum.missing.take(30).joinToString("\n"),
                modifier = Modifier
                    .padding(top = 6.dp)
                    .heightIn(max = 170.dp)
                    .verticalScroll(rememberScrollState()),
                color = Tokens.text3,
                fontSize = 12.sp,
            )
        }
        Row(modifier = Modifier.padding(top = 20.dp)) {
            PillButton(
                tr("common_ok"),
                true,
                modifier = Modifier.focusRequester(okFocus),
                onClick = onDismiss,
            )
        }
    } else {
        Text(
            tr("favimport_body"),
            modifier = Modifier.padding(top = 8.dp),
            color = Tokens.text2,
            fontSize = 14.sp,
        )
        Spacer(Modifier.height(12.dp))
        EntryField(
            tr("favimport_label"),
            getCode(codeState),
            { importFavoritesOverlayOnCodeChange(codeState, it) },
            tr("favimport_ph"),
            "#",
            focusRequester = fieldFocus,
            imeAction = ImeAction.Done,
            onImeAction = { importFavoritesOverlaySubmit(scope, busyState, codeState, summaryState) },
        )
        if (sum != null && !sum.ok) {
            Text(
                sum.message.ifBlank { tr("favimport_bad") },
                modifier = Modifier.padding(top = 8.dp),
                color = Tokens.text2,
                fontSize = 13.sp,
            )
        }
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PillButton(
                if (getBusy(busyState)) tr("favimport_loading") else tr("favimport_go"),
                true,
                onClick = { importFavoritesOverlaySubmit(scope, busyState, codeState, summaryState) },
            )
            if (qrScannerSupported) {
                PillButton(
                    "\uD83D\uDCF7 " + tr("favimport_scan"),
                    onClick = {
                        launchQrScan { raw ->
                            importFavoritesOverlayScan(codeState, scope, busyState, summaryState, raw)
                        }
                    },
                )
            }
            PillButton(tr("set_cancel"), onClick = onDismiss)
        }
    }
}

@Composable
private fun autoAccentDotContent(
    selected: Boolean,
    scope: BoxScope,
    focused: Boolean,
) {
    Box(
        Modifier.fillMaxSize().clip(CircleShape).background(Tokens.bg3)
            .border(1.dp, Tokens.line, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text("A", color = Tokens.text2, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
    if (selected) Box(
        Modifier.fillMaxSize().border(3.dp, Tokens.white, CircleShape),
    )
}

@Composable
private fun customAccentDotContent(
    selected: Boolean,
    scope: BoxScope,
    focused: Boolean,
) {
    // Hue wheel preview: a full sweep around the color circle, closing back on red
    Box(
        Modifier.fillMaxSize().clip(CircleShape)
            .background(
                Brush.sweepGradient(
                    listOf(
                        Color.Red,
                        Color.Yellow,
                        Color.Green,
                        Color.Cyan,
                        Color.Blue,
                        Color.Magenta,
                        Color.Red,
                    ),
                ),
            ),
    )
    if (selected) Box(
        Modifier.fillMaxSize().border(3.dp, Tokens.white, CircleShape),
    )
}

/**
 * Hue wraps around the circle. Adding 360 before the remainder keeps a downward step non-negative.
 * Example: h = 5, dir = -1 gives (5 - 15 + 360) % 360 = 350. h = 350, dir = 1 gives 365 % 360 = 5.
 */
private fun customAccentPanelHueStep(
    onPick: (h: Float, s: Float, v: Float) -> Unit,
    h: Float,
    s: Float,
    v: Float,
    dir: Int,
) {
    onPick(((h + dir * 15f) + 360f) % 360f, s, v)
}

/**
 * Saturation moves 0.05 per press and stops at 0 and 1, e.g. 0.98 + 0.05 is clamped to 1.
 */
private fun customAccentPanelSatStep(
    onPick: (h: Float, s: Float, v: Float) -> Unit,
    h: Float,
    s: Float,
    v: Float,
    dir: Int,
) {
    onPick(h, (s + dir * 0.05f).coerceIn(0f, 1f), v)
}

/**
 * Brightness moves 0.05 per press but never drops below 0.2, matching the bar mapping in
 * CustomAccentPanel. Example: 0.22 - 0.05 becomes 0.2.
 */
private fun customAccentPanelValStep(
    onPick: (h: Float, s: Float, v: Float) -> Unit,
    h: Float,
    s: Float,
    v: Float,
    dir: Int,
) {
    onPick(h, s, (v + dir * 0.05f).coerceIn(0.2f, 1f))
}

private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
    throw thrown as T
}

/**
 * A purely visual 50×29dp switch. It has no click handling of its own and is driven only by the on
 * flag.
 */
@Composable
private fun SwitchView(on: Boolean) {
    // The pill track uses the accent while on and bg3 while off.
    Box(
        Modifier
            .size(50.dp, 29.dp)
            .clip(RoundedCornerShape(Radius.pill))
            .background(if (on) Tokens.accent else Tokens.bg3),
    ) {
        // The knob sits at the end when on, at the start when off.
        Box(
            Modifier
                .align(if (on) Alignment.CenterEnd else Alignment.CenterStart)
                .padding(horizontal = 2.5.dp)
                .size(24.dp)
                .clip(CircleShape)
                .background(Color.White),
        )
    }
}

/**
 * Full-width, 50dp-high button. The icon has no content description, so the text alone names the
 * button for accessibility.
 */
@Composable
private fun LogoutButton(modifier: Modifier, onClick: () -> Unit) {
    FocusSurface(
        RoundedCornerShape(Radius.m),
        modifier.fillMaxWidth().height(50.dp),
        1.03f,
        onClick = onClick,
    ) {
        // Icon and text are centred together, 10dp apart.
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null, tint = Tokens.text0)
            Spacer(Modifier.width(10.dp))
            Text("Log Out", color = Tokens.text0, fontWeight = FontWeight.SemiBold)
        }
    }
}

// This file holds part of the settings screen's top-level code: the account header, the stats and
// subscription block, and the small handlers for settings changes. Members used here but declared
// in other parts of the file:
// private val CUSTOM_ACCENT_INDEX: Int
// @Composable private fun Stat(value: String, label: String, modifier: Modifier)
// @Composable private fun InfoCard(label: String, value: String, sub: String?)
// @Composable private fun LogoutButton(modifier: Modifier, onClick: () -> Unit)
// private fun colorToArgbLong(c: Color): Long
// fun formatEpochDate(unixSec: Long): String
// private fun setShowLogoutConfirm(showLogoutConfirm: MutableState<Boolean>, z: Boolean)
// private fun setShowPrivacyCode(showPrivacyCode: MutableState<Boolean>, z: Boolean)
// private fun setEmailDraft(emailDraft: MutableState<String>, s: String)
// private fun setCustomHsv(customHsv: MutableState<Triple<Float, Float, Float>>, triple: Triple<Float, Float, Float>)

@Composable
private fun ColumnScope.SettingsAccountHeader(
    displayName: String,
    handle: String,
    lic: LicenseResult?,
    creds: XtreamCredentials?,
    avatarLetter: String,
    showLogoutConfirm: MutableState<Boolean>,
) {
    // 84dp gradient avatar with the user's initial.
    Box(
        modifier = Modifier
            .size(84.dp)
            .clip(RoundedCornerShape(Radius.l))
            .background(
                Brush.linearGradient(
                    listOf(Color(0xFFFF6B9D), Color(0xFFC44EF0)),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The letter comes from avatarLetter, so a guest shows "G".
        Text(
            text = avatarLetter,
            color = Tokens.white,
            fontSize = 34.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
    // The name is drawn in the screen-title style at 24sp, 14dp below the avatar.
    Text(
        text = displayName,
        style = Type.screenTitle.copy(fontSize = 24.sp),
        color = Tokens.white,
        modifier = Modifier.padding(top = 14.dp),
    )
    // The handle from SettingsScreen, in dimmer, smaller text under the name.
    Text(
        text = handle,
        color = Tokens.text3,
        fontSize = 14.sp,
    )

    // Live "ACTIVE · TRIAL" overline — green if account is active.
    val accountInfo = Session.accountInfo
    // A blank status counts as absent, so it falls through to the not-signed-in label and the
    // neutral dot.
    val statusRaw = accountInfo?.status?.takeIf { it.isNotBlank() }
    // Case-insensitive, so "active" and "ACTIVE" both count as active.
    val isActive = statusRaw?.equals("Active", ignoreCase = true) == true
    Row(
        modifier = Modifier.padding(top = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Dot colour has three cases: active, any other non-blank status (danger), and no status
        // at all (text3).
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(
                    when {
                        isActive -> Color(0xFF34C759)
                        statusRaw != null -> Tokens.danger
                        else -> Tokens.text3
                    },
                ),
        )
        Text(
            text = buildString {
                // The status is upper-cased, with a trial suffix added when the account reports
                // isTrial. Example: status "Active" on a trial reads "ACTIVE · TRIAL".
                append(statusRaw?.uppercase() ?: trOr("set_account_unknown", "NOT SIGNED IN"))
                if (Session.accountInfo?.isTrial == true) {
                    append(" · ")
                    append(trOr("set_account_trial", "TRIAL").uppercase())
                }
            },
            style = Type.overline,
            color = if (isActive) Tokens.text2
                    else if (statusRaw != null) Tokens.danger else Tokens.text2,
        )
    }

    // 2-stat row — Watched · In list, equal width.
    Row(
        modifier = Modifier.padding(vertical = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The count of watched ids held by Session.
        Stat(
            value = Session.watchedIds.size.toString(),
            label = tr("set_stat_watched"),
            modifier = Modifier.weight(1f),
        )
        // "In list" adds favourite titles and favourite channels, e.g. 7 titles and 3 channels
        // show 10.
        Stat(
            value = (Session.favoriteTitleIds.size + Session.favoriteChannelIds.size).toString(),
            label = tr("set_stat_inlist"),
            modifier = Modifier.weight(1f),
        )
    }

    // Info card for an active trial license.
    if (lic != null && lic.status == "trial" && lic.daysLeft > 0) {
        // Shown only for a trial license with days left. The card is built like InfoCard, but
        // inline.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.m))
                .background(Tokens.bg2)
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
                .padding(16.dp),
        ) {
            Text(tr("set_sub_expires"), color = Tokens.text3, fontSize = 12.sp)
            // The expiry date is estimated as now plus daysLeft whole days, e.g. 3 days adds
            // 259,200 seconds. It is recomputed from the current clock, not read from a stored
            // date.
            Text(
                text = formatEpochDate(nowEpochSeconds() + lic.daysLeft * 86_400L),
                color = Tokens.white,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 2.dp),
            )
            // The raw day count, e.g. "3 " followed by the days-remaining text.
            Text(
                text = "${lic.daysLeft} " + tr("set_days_remaining"),
                color = Tokens.text3,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }

    // Account card: the Xtream username, or a "Protected playlist" placeholder when the
    // URL is hidden or only an M3U playlist is set.
    val acct = Session.accountInfo
    // Order matters. A hidden URL wins over credentials, so the username is not shown then.
    // Without credentials, an M3U URL still gets the protected label. With neither, no account
    // card appears.
    val line: String? = when {
        Session.urlHidden -> trOr("set_account_protected", "Protected playlist")
        creds != null -> creds.username
        Session.m3uUrl != null -> trOr("set_account_protected", "Protected playlist")
        else -> null
    }
    if (line != null) {
        Spacer(Modifier.height(12.dp))
        // The sub line is the status capitalised, plus the trial marker when isTrial. It is null
        // when there is no account info or the status is blank, and InfoCard then leaves the sub
        // line out.
        InfoCard(
            label = trOr("set_account", "Account"),
            value = line,
            sub = acct?.status?.takeIf { it.isNotBlank() }
                ?.let { it.replaceFirstChar { c -> c.uppercase() } }
                ?.let { if (acct.isTrial) "$it · ${trOr("set_account_trial", "Trial")}" else it },
        )
        val exp = acct?.expDate
        // The expiry card needs credentials, a visible URL and a positive expiry timestamp.
        // Connections appear only when maxConnections is positive, e.g. "1/2 connections".
        if (creds != null && !Session.urlHidden && exp != null && exp > 0) {
            Spacer(Modifier.height(12.dp))
            InfoCard(
                label = trOr("set_account_expires", "Subscription expires"),
                value = formatEpochDate(exp),
                sub = if ((acct.maxConnections) > 0) {
                    "${acct.activeCons}/${acct.maxConnections} " +
                        trOr("set_account_connections", "connections")
                } else null,
            )
        }
    }

    // The click lambda is remembered without keys. It captures only the showLogoutConfirm holder,
    // which SettingsScreen itself remembers, so the same holder is used on every recomposition.
    LogoutButton(
        onClick = remember { { setShowLogoutConfirm(showLogoutConfirm, true) } },
        modifier = Modifier.padding(top = 14.dp),
    )
}

/**
 * Thin handler: the chosen style goes straight to Session.updateHomeStyle.
 */
private fun onHomeStyleSelected(it: HomeStyle) {
    Session.updateHomeStyle(it)
}

/**
 * Thin handler: the chosen start screen goes straight to Session.updateStartScreen.
 */
private fun onStartScreenSelected(it: StartScreen) {
    Session.updateStartScreen(it)
}

/**
 * Each step updates the panel's triple and applies the colour at once. It saves
 * CUSTOM_ACCENT_INDEX with the colour packed as an unsigned ARGB long, so stepping in the panel
 * also selects the custom dot. Example: (0, 1, 1) is saved as 4294901760.
 */
private fun onCustomHsvChanged(customHsv: MutableState<Triple<Float, Float, Float>>, h: Float, s: Float, v: Float) {
    setCustomHsv(customHsv, Triple(h, s, v))
    Session.chooseAccent(
        CUSTOM_ACCENT_INDEX,
        colorToArgbLong(Color.hsv(h, s, v)),
    )
}

/**
 * Passes each edit from the editor into the draft holder that SettingsScreen owns.
 */
private fun onEmailDraftChanged(emailDraft: MutableState<String>, it: String) {
    setEmailDraft(emailDraft, it)
}

/**
 * On television the address is shown in an overlay instead of being opened. Elsewhere openUri runs
 * inside runCatching, so a failure to open the link is swallowed and nothing happens.
 */
private fun onPrivacyClick(
    columnScope: ColumnScope,
    showPrivacyCode: MutableState<Boolean>,
    uriHandler: UriHandler,
) {
    if (platformIsTelevision) {
        setShowPrivacyCode(showPrivacyCode, true)
    } else {
        columnScope.runCatching { uriHandler.openUri("https://vendor.example/privacy") }
    }
}

// Confirm-logout step: close the dialog, sign out, reset the VOD browser and go to login.
private fun onLogoutConfirm(onOpenLogin: () -> Unit, showLogoutConfirm: MutableState<Boolean>) {
    showLogoutConfirm.value = false
    Session.signOut()
    resetVodBrowse()
    onOpenLogin()
}

/**
 * The swatch is drawn in the theme's background colour with its dot colour in the lower-left
 * corner. The focus requester comes from the caller, so the first swatch can receive the screen's
 * initial focus.
 */
@Composable
private fun ThemeSwatch(opt: ThemeOpt, selected: Boolean, focus: FocusRequester, onClick: () -> Unit) {
    // The 1.4 aspect ratio keeps all swatches the same shape while weight sets their width.
    FocusSurface(onClick = onClick, modifier = Modifier.aspectRatio(1.4f).focusRequester(focus)) {
        Box(modifier = Modifier.fillMaxSize().background(Color(opt.bg)))
        Box(modifier = Modifier.align(Alignment.BottomStart).padding(12.dp)
            .size(22.dp).clip(CircleShape).background(Color(opt.dot)))
        // A selected swatch gets a 2dp white outline drawn over it.
        if (selected) {
            Box(modifier = Modifier.fillMaxSize()
                .border(2.dp, Tokens.white, RoundedCornerShape(Radius.m)))
        }
    }
}

/**
 * Round colour choice, used both for the accent presets and for the app-icon picker, where the
 * colour is the icon's. selected adds a 3dp white ring.
 */
@Composable
private fun AccentDot(colorArgb: Long, selected: Boolean, onClick: () -> Unit) {
    // Sized at 48dp, larger than the 32dp Auto and Custom dots beside it.
    FocusSurface(onClick = onClick, modifier = Modifier.size(48.dp)) {
        Box(modifier = Modifier.fillMaxSize().clip(CircleShape).background(Color(colorArgb)))
        if (selected) {
            Box(modifier = Modifier.fillMaxSize()
                .border(3.dp, Tokens.white, CircleShape))
        }
    }
}

/**
 * Square 52dp button used for the text-size steps and the HSV steps.
 */
@Composable
private fun StepBtn(icon: AppIconKind, onClick: () -> Unit) {
    FocusSurface(
        onClick = onClick,
        modifier = Modifier.size(height = 52.dp, width = 52.dp),
    ) {
        Box(modifier = Modifier.fillMaxSize().background(Tokens.bg2),
            contentAlignment = Alignment.Center) {
            AppIcon(icon = icon, tint = Tokens.white, size = 20.dp, strokeWidth = 2.2.dp)
        }
    }
}

/** The profile column: the account header with its stats, subscription and logout. */
@Composable
private fun SettingsProfileContent(
    displayName: String,
    handle: String,
    lic: LicenseResult?,
    creds: XtreamCredentials?,
    avatarLetter: String,
    showLogoutConfirm: MutableState<Boolean>,
    scope: ColumnScope,
) {
    // Re-enters the caller's ColumnScope so that SettingsAccountHeader, declared as a ColumnScope
    // extension, can be called from this plain function.
    with(scope) { SettingsAccountHeader(displayName, handle, lic, creds, avatarLetter, showLogoutConfirm) }
}

/** The settings rows: appearance; notifications, sync and the library; account; help. */
@Composable
private fun SettingsSectionsContent(
    onOpenFavorites: () -> Unit, onOpenFollowing: () -> Unit, onOpenDevicePlaylists: () -> Unit,
    onOpenDownloads: () -> Unit, onOpenWhatsNew: () -> Unit, onOpenReminders: () -> Unit,
    onOpenHomeContent: () -> Unit, onOpenHomeSections: () -> Unit, onOpenProfiles: () -> Unit,
    subscriptionDesc: String, onOpenActivation: () -> Unit, onOpenParental: () -> Unit,
    onOpenKids: () -> Unit, onOpenHidden: () -> Unit, onOpenAgeCheck: () -> Unit,
    onOpenLanguage: () -> Unit, onOpenOnboarding: () -> Unit, onOpenSpeedTest: () -> Unit,
    uriHandler: UriHandler, theme: Int, firstItemFocus: FocusRequester, sizeIdx: Int, accent: Int,
    customAccentOpen: MutableState<Boolean>, customHsv: MutableState<Triple<Float, Float, Float>>,
    pendingAppIcon: MutableState<String?>, appIcon: MutableState<String>, iconRestartPrompt: MutableState<Boolean>,
    showShareFavorites: MutableState<Boolean>, showImportFavorites: MutableState<Boolean>,
    emailOpen: MutableState<Boolean>, emailDraft: MutableState<String>,
    showLogoutConfirm: MutableState<Boolean>, showPrivacyCode: MutableState<Boolean>,
    scope: ColumnScope,
) {
    // Appearance group: theme, accent, text size, app icon, home style and start screen, each
    // under its own heading.
    GroupLabel(tr("set_theme"))
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Swatch 0 takes firstItemFocus, the target of the screen's initial focus request, while
        // the others get their own remembered requesters. The list and its order are fixed, so the
        // conditional remember runs the same way on every pass.
        THEMES.forEachIndexed { i, opt ->
            val focus = if (i == 0) firstItemFocus else remember { FocusRequester() }
            Column(Modifier.weight(1f)) {
                // Selecting writes the index straight to Session.themeIndex, and SettingsScreen
                // reads it from there.
                ThemeSwatch(opt, selected = theme == i, focus = focus, onClick = { Session.themeIndex = i })
                Text(opt.label, color = if (theme == i) Tokens.white else Tokens.text2, fontSize = 12.sp,
                    modifier = Modifier.padding(top = 6.dp))
            }
        }
    }
    GroupLabel(tr("set_accent"), top = 22.dp)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // Picking Auto, or any preset below, closes the custom panel. Auto saves ACCENT_AUTO_INDEX
        // with 0L as its colour.
        AutoAccentDot(selected = accent == ACCENT_AUTO_INDEX) {
            customAccentOpen.value = false
            Session.chooseAccent(ACCENT_AUTO_INDEX, 0L)
        }
        // Each preset saves its list index together with its ARGB value.
        ACCENTS.forEachIndexed { i, argb ->
            AccentDot(argb, selected = accent == i) {
                customAccentOpen.value = false
                Session.chooseAccent(i, argb)
            }
        }
        // The custom dot only opens or closes the panel. The custom accent is selected only when a
        // step in the panel is taken.
        CustomAccentDot(selected = accent == CUSTOM_ACCENT_INDEX) { customAccentOpen.value = !customAccentOpen.value }
    }
    if (customAccentOpen.value) {
        // The panel shows the remembered triple, and each step goes through onCustomHsvChanged.
        CustomAccentPanel(customHsv.value) { h, s, v -> onCustomHsvChanged(customHsv, h, s, v) }
    }
    GroupLabel(tr("set_text_size"), top = 22.dp)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Both step buttons clamp the index to 0..SIZES.lastIndex, so at 8 (150%) Plus keeps 8 and
        // at 0 (70%) Minus keeps 0.
        StepBtn(AppIconKind.Minus) { Session.textSizeIndex = (sizeIdx - 1).coerceAtLeast(0) }
        // getOrElse shows an empty label instead of throwing if Session holds an index outside
        // SIZES.
        Text(SIZES.getOrElse(sizeIdx) { "" }, color = Tokens.white, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        StepBtn(AppIconKind.Plus) { Session.textSizeIndex = (sizeIdx + 1).coerceAtMost(SIZES.lastIndex) }
    }
    GroupLabel(tr("set_app_icon"), top = 22.dp)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Picking the icon already in use does nothing. Any other choice is parked in
        // pendingAppIcon and raises the restart prompt that SettingsScreen draws.
        APP_ICONS.forEach { (name, argb) ->
            AccentDot(argb, selected = appIcon.value == name) {
                if (name != appIcon.value) {
                    pendingAppIcon.value = name
                    iconRestartPrompt.value = true
                }
            }
        }
    }
    GroupLabel(tr("set_home_style"), top = 22.dp)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Parsed from the persisted key through HomeStyle.fromKey. The button for that style is
        // drawn as primary.
        val current = HomeStyle.fromKey(Session.persisted.homeStyle)
        val labels = mapOf(HomeStyle.Modern to tr("home_style_modern"), HomeStyle.Classic to tr("home_style_classic"))
        // A style without a label falls back to its enum name, so adding an entry still shows a
        // button.
        HomeStyle.entries.forEach { style ->
            PillButton(labels[style] ?: style.name, primary = style == current, onClick = { onHomeStyleSelected(style) })
        }
    }
    GroupLabel(tr("set_start_screen"), top = 22.dp)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Labels for the three start screens. Any entry missing from the map shows its enum name.
        val labels = mapOf(StartScreen.Home to tr("nav_home"), StartScreen.LiveTv to tr("nav_live"),
            StartScreen.LastChannel to tr("home_resume_live"))
        StartScreen.entries.forEach { start ->
            PillButton(labels[start] ?: start.name, primary = start == Session.startScreen, onClick = { onStartScreenSelected(start) })
        }
    }

    Spacer(Modifier.height(26.dp))
    // The notifications toggle has an empty description. Pressing it flips the Session flag.
    ToggleCard(AppIconKind.Bell, tr("notif_title"), "", Session.notificationsEnabled) {
        Session.notificationsEnabled = !Session.notificationsEnabled
    }
    // Sync consent is a nullable Boolean. Null and false both show as off, and a press from either
    // sets it to true.
    ToggleCard(AppIconKind.Sync, tr("sync_consent_title"), tr("sync_consent_body"), Session.accountSyncConsent == true) {
        Session.accountSyncConsent = Session.accountSyncConsent != true
    }
    SettingCard(AppIconKind.Heart, tr("set_favorites"), "", onClick = onOpenFavorites)
    SettingCard(AppIconKind.Bell, tr("fol_title"), "", onClick = onOpenFollowing)
    SettingCard(AppIconKind.ListRows, tr("dp_title"), "", onClick = onOpenDevicePlaylists)
    SettingCard(AppIconKind.Download, tr("dl_title"), "", onClick = onOpenDownloads)
    SettingCard(AppIconKind.Sparkle, tr("wn_title"), tr("wn_subtitle"), onClick = onOpenWhatsNew)
    SettingCard(AppIconKind.Bell, tr("rm_title"), tr("rm_subtitle"), onClick = onOpenReminders)
    SettingCard(AppIconKind.Home, tr("set_home_content"), "", onClick = onOpenHomeContent)
    SettingCard(AppIconKind.Grid, tr("set_home_sections"), tr("home_sections_hint"), onClick = onOpenHomeSections)
    SettingCard(AppIconKind.Person, tr("pf_title"), tr("pf_subtitle"), onClick = onOpenProfiles)
    // Share and import only raise the flags that SettingsScreen turns into overlays.
    SettingCard(AppIconKind.Link, tr("set_favshare"), "", onClick = { showShareFavorites.value = true })
    SettingCard(AppIconKind.Download, tr("set_favimport"), "", onClick = { showImportFavorites.value = true })

    Spacer(Modifier.height(26.dp))
    // The account row uses the brand tile, which hides its chevron. Its subtitle is the license
    // summary built in SettingsScreen.
    SettingCard(AppIconKind.Shield, tr("set_account"), subscriptionDesc, brandIcon = true, onClick = onOpenActivation)
    SettingCard(AppIconKind.Lock, tr("pr_title"), "", onClick = onOpenParental)
    SettingCard(AppIconKind.Kid, tr("kd_title"), "", onClick = onOpenKids)
    SettingCard(AppIconKind.EyeOff, tr("hd_page_title"), "", onClick = onOpenHidden)
    SettingCard(AppIconKind.Shield, tr("age_title"), tr("age_subtitle"), onClick = onOpenAgeCheck)
    SettingCard(AppIconKind.Globe, tr("set_language"), tr("hint_switch_any_time"), onClick = onOpenLanguage)
    // Save trims the draft and stores it in the persisted settings, even when it is empty, which
    // clears the address. Cancel just closes the editor.
    if (emailOpen.value) {
        ContactEmailEditor(
            value = emailDraft.value,
            onValueChange = { onEmailDraftChanged(emailDraft, it) },
            onSave = {
                val clean = emailDraft.value.trim()
                Session.updatePersisted { it.copy(contactEmail = clean) }
                emailOpen.value = false
            },
            onCancel = { emailOpen.value = false },
        )
    } else {
        // Shows the stored address, or the placeholder when it is blank. Opening the editor copies
        // the stored value into the draft first.
        SettingCard(AppIconKind.Person, tr("set_contact_email"),
            Session.persisted.contactEmail.ifBlank { tr("set_contact_email_placeholder") },
            onClick = {
                emailDraft.value = Session.persisted.contactEmail
                emailOpen.value = true
            })
    }

    Spacer(Modifier.height(26.dp))
    SettingCard(AppIconKind.Help, tr("onb_welcome"), tr("onb_subtitle"), onClick = onOpenOnboarding)
    SettingCard(AppIconKind.Bolt, tr("set_speed_test"), "", onClick = onOpenSpeedTest)
    // The privacy row's target depends on the platform; onPrivacyClick picks the overlay or the
    // link.
    SettingCard(AppIconKind.Info, tr("set_privacy"), "", onClick = { onPrivacyClick(scope, showPrivacyCode, uriHandler) })
    // A danger row that raises the same logout confirmation as the profile column's button.
    SettingCard(AppIconKind.Logout, tr("set_logout_confirm_yes"), "", danger = true,
        onClick = { setShowLogoutConfirm(showLogoutConfirm, true) })
}

/** The Auto accent's fill: the current palette's accent running into its deeper variant. */
@Composable
private fun rememberAutoAccentGradient(): Brush {
    // Follows the current palette, so the Auto dot changes with the theme.
    val from = Tokens.accent
    val to = Tokens.accent2
    // Keyed on both colours, so a palette change builds a new brush while unchanged colours reuse
    // the old one.
    return remember(from, to) { Brush.linearGradient(listOf(from, to)) }
}

/** Tint of the Custom accent dot. */
private val FeminineCustomHue = Color(0xFFFF6B9D)

/** The code field of the import-favourites card. */
@Composable
private fun FavImportField(
    focus: FocusRequester,
    value: String,
    onChange: (String) -> Unit,
    busy: Boolean,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Draws the card title and body as well as the field, so the import card's layout starts here.
    Text(tr("set_favimport"), color = Tokens.white, style = Type.screenTitle.copy(fontSize = 22.sp))
    Text(tr("favimport_body"), modifier = Modifier.padding(top = 8.dp, bottom = 12.dp), color = Tokens.text2, fontSize = 14.sp)
    // Edits are dropped while busy, so the code cannot change under a running import. The keyboard
    // Done action calls onDone.
    EntryField(
        tr("favimport_label"), value, { if (!busy) onChange(it) }, tr("favimport_ph"), "#",
        modifier = modifier, focusRequester = focus, imeAction = ImeAction.Done, onImeAction = onDone,
    )
}

/** The import-favourites card's result (counts, missing names, error) and its buttons. */
@Composable
private fun FavImportButtons(
    okFocus: FocusRequester,
    show: Boolean,
    onScan: (() -> Unit)?,
    onPaste: () -> Unit,
    onClear: () -> Unit,
    onImport: () -> Unit,
    onCancel: () -> Unit,
    summary: Session.FavImportSummary?,
) {
    // Result view, shown when show is true and a summary exists. "{0}", "{1}" and "{2}" become the
    // added, already-present and missing counts, e.g. 5, 2 and 1. The function returns early, so
    // the entry buttons are not drawn.
    if (show && summary != null) {
        Text(
            tr("favimport_summary").replace("{0}", summary.added.toString())
                .replace("{1}", summary.already.toString()).replace("{2}", summary.missing.size.toString()),
            modifier = Modifier.padding(top = 12.dp), color = Tokens.text2, fontSize = 14.sp,
        )
        if (summary.missing.isNotEmpty()) {
            Text(tr("favimport_missing"), modifier = Modifier.padding(top = 10.dp), color = Tokens.white, fontSize = 13.sp)
            // Only the first 30 missing names are listed, one per line, in a box capped at 170dp
            // that scrolls.
            Text(summary.missing.take(30).joinToString("\n"), modifier = Modifier.padding(top = 6.dp).heightIn(max = 170.dp)
                .verticalScroll(rememberScrollState()), color = Tokens.text3, fontSize = 12.sp)
        }
        Row(Modifier.padding(top = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // OK closes the whole overlay through onCancel. Back clears the summary to return to
            // code entry.
            PillButton(tr("common_ok"), true, modifier = Modifier.focusRequester(okFocus), onClick = onCancel)
            PillButton(tr("common_back"), onClick = onClear)
        }
        return
    }
    // A failed attempt shows its message in the danger colour, or the generic bad-code text when
    // the message is blank.
    if (summary != null && !summary.ok) {
        Text(summary.message.ifBlank { tr("favimport_bad") }, modifier = Modifier.padding(top = 8.dp), color = Tokens.danger, fontSize = 13.sp)
    }
    Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        PillButton(tr("favimport_go"), true, onClick = onImport)
        PillButton(tr("favimport_paste"), onClick = onPaste)
        // The scan button exists only when a scan action was provided, which rememberScanForImport
        // does only on platforms with a scanner.
        if (onScan != null) PillButton("\uD83D\uDCF7 " + tr("favimport_scan"), onClick = onScan)
        PillButton(tr("set_cancel"), onClick = onCancel)
    }
}

/** The text on the system clipboard, or null when it holds none. */
private fun paste(): String? = runCatching {
    // Reads the AWT system clipboard as a string. Any failure, or non-text content, yields null,
    // and text that is found is trimmed.
    java.awt.Toolkit.getDefaultToolkit().systemClipboard
        .getData(java.awt.datatransfer.DataFlavor.stringFlavor) as? String
}.getOrNull()?.trim()

/** Scans a share QR and hands the code it carries to [onCode]; null where the platform has no scanner. */
@Composable
private fun rememberScanForImport(onCode: (String) -> Unit): (() -> Unit)? {
    // Returning null is how FavImportButtons learns to hide the scan button.
    if (!qrScannerSupported) return null
    // Keyed on onCode, so the returned action always calls the current callback.
    return remember(onCode) {
        {
            launchQrScan { raw ->
                val code = raw?.substringAfterLast('/')?.uppercase()?.filter { it.isLetterOrDigit() }
                if (!code.isNullOrEmpty()) onCode(code)
            }
        }
    }
}

/**
 * Profile-style info card for the Settings hero row: a label, a value and
 * an optional sub line on a [Tokens.bg2] background.
 */
@Composable
private fun InfoCard(label: String, value: String, sub: String? = null) {
    // The value wraps to at most two lines and then ends in an ellipsis. The sub line is drawn
    // only when it is non-null.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.m))
            .background(Tokens.bg2)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
            .padding(16.dp)
    ) {
        Text(label, color = Tokens.text3, fontSize = 12.sp)
        Text(value, color = Tokens.white, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 2.dp),
            maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The sub line adds 6dp above itself only when present, so cards without one stay compact.
        sub?.let {
            Text(it, color = Tokens.text3, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
        }
    }
}
