/*
 * Builds the license-activation gate. Plain helper functions pick the headline, the recheck
 * button, the both-apps header and the support block from Session's license state, and the
 * composables draw them either as one scrolling column on compact screens or as a brand panel
 * beside the form. ActivationScreen owns the key text, busy flag, error line and recheck flag as
 * remembered state and hands those same MutableState objects to ActivationContent. Its buttons and
 * IME action call submitKey or recheck, which launch in the screen's coroutine scope, read Session
 * afterwards, and then either call onContinue or write a localized error back into the shared
 * state. submitKey ignores calls while a submit is in flight, and recheck will not start while
 * either a submit or a recheck is running.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.ActivationOutcome
import com.example.valvirix.data.Session
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.data.license.SupportLinks
import com.example.valvirix.data.license.telegramHandle
import com.example.valvirix.i18n.tr
import com.example.valvirix.oneKeyCoversBothApps
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.platformIsTouchHandheld
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.components.PairingQr
import com.example.valvirix.ui.components.ProPill
import com.example.valvirix.ui.components.StreameowMark
import com.example.valvirix.ui.components.notARemoteStop
import com.example.valvirix.ui.overscanPadding
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Which headline to show, from how the screen was reached and the status and reason
 * of the last recheck. Outside a forced gate the screen always asks for a key.
 */
internal fun activationHeadline(
    forced: Boolean,
    status: String?,
    reason: String?,
): ActivationHeadline = when {
    // Order matters here: the not-forced case is tested first, so a lapsed or refused license
    // still yields EnterKey when the gate is not forced.
    !forced -> ActivationHeadline.EnterKey
    // When the gate is forced but the status is active or trial, the status does not point at the
    // key, so the headline asks the customer to reconnect rather than enter a key.
    status == "active" || status == "trial" -> ActivationHeadline.Reconnect
    // Example: forced, status "invalid" and reason "expired" gives KeyLapsed, while the same input
    // with any other reason or a null reason gives KeyRefused. Any other status, including null
    // before any check, falls through to EnterKey.
    status == "invalid" -> if (reason == "expired") ActivationHeadline.KeyLapsed
        else ActivationHeadline.KeyRefused
    else -> ActivationHeadline.EnterKey
}

/** The recheck is offered when the key has lapsed or the customer is asked to reconnect. */
internal fun showsRecheck(headline: ActivationHeadline): Boolean =
    headline == ActivationHeadline.KeyLapsed || headline == ActivationHeadline.Reconnect

/**
 * Breakpoints that WideLayout compares with the BoxWithConstraints bounds: the support block moves
 * into the brand panel only when the window is at least 1000 dp wide and 640 dp tall.
 */
val SupportPaneMinWidth = 1000.dp
val SupportPaneMinHeight = 640.dp
/**
 * The feature list stays next to an in-panel support block only from 760 dp of height; below that,
 * the list is dropped.
 */
val FeaturesBesideSupportMinHeight = 760.dp

/** Shown for a shared device id with no brand set, unless the device was never checked. */
internal fun showBothAppsPanel(
    sharedDeviceId: Boolean,
    brandId: String,
    brandName: String,
    neverChecked: Boolean,
): Boolean = sharedDeviceId && brandId.isBlank() && brandName.isBlank() && !neverChecked

/** Support contact is shown only on a forced gate with no brand set. */
internal fun showSupportContact(
    forcedGate: Boolean,
    brandId: String,
    brandName: String,
): Boolean = forcedGate && brandId.isBlank() && brandName.isBlank()

/**
 * onLogin being null marks the forced gate. showSupport reads it, and the login link appears only
 * when it is set, while the headline takes its forced flag from Session.licenseActivationRequired
 * instead.
 */
@Composable
fun ActivationScreen(onContinue: () -> Unit, onLogin: (() -> Unit)?) {
    val focus = remember { FocusRequester() }
    // Focus is requested once, after the first composition. runCatching absorbs the exception that
    // requestFocus throws when the requester is not yet attached to the entry field.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // Key text, busy flag, error and recheck flag are remembered at this level, so they persist
    // while compact switches between the two layouts, and submitKey and recheck write into the
    // same instances.
    val key = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // These strings are resolved here and passed down as plain text, so the coroutines in
    // submitKey and recheck can assign them directly without looking up translations.
    val errEnter = tr("ac_enter_key")
    val errInvalid = tr("ac_key_invalid")
    val errOffline = trOr(
        "ac_unreachable",
        "Couldn't reach the server. Check your connection and try again.",
    )

    val rechecking = remember { mutableStateOf(false) }

    val compact = LocalIsCompact.current

    // Session is read directly during composition, so the headline and the server message reflect
    // whatever license answer is stored when this recomposes.
    val lic = Session.license
    // A blank reason becomes null. For example, an "invalid" status with an empty reason yields
    // KeyRefused, exactly as a missing reason would.
    val headline = activationHeadline(
        Session.licenseActivationRequired,
        lic?.status,
        lic?.reason?.takeIf { it.isNotBlank() },
    )
    // The server's own message is only shown when the key was refused.
    val workerMessage = lic?.message?.takeIf { headline == ActivationHeadline.KeyRefused && it.isNotBlank() }

    // The both-apps header replaces the wordmark row only when oneKeyCoversBothApps reports true
    // for the pairing device id, no brand id or name is set, and the license has been checked at
    // least once.
    val bothAppsHere = showBothAppsPanel(
        oneKeyCoversBothApps(Session.deviceIdForPairing),
        Session.brandId,
        Session.brandName,
        Session.licenseNeverChecked,
    )

    // Refresh the support links whenever the support contact is shown.
    val showSupport = showSupportContact(forcedGate = onLogin == null, Session.brandId, Session.brandName)
    // The effect is keyed on showSupport. The refresh runs on entry when support is visible and
    // again each time showSupport turns from false to true; a change to false restarts the effect,
    // which then does nothing.
    LaunchedEffect(showSupport) {
        if (showSupport) SupportLinks.refresh()
    }

    // The mark next to the Pro pill, used in place of the wordmark row in compact mode and handed
    // to the brand panel as its mark in wide mode.
    val bothAppsHeader: @Composable (centered: Boolean) -> Unit = { _ ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StreameowMark(Modifier.size(36.dp))
            ProPill()
        }
    }

    // The key form, shared by the compact and the wide layout.
    val form: @Composable (centered: Boolean) -> Unit = { centered ->
        ActivationContent(
            headline, compact, workerMessage, focus, errEnter, scope, onContinue, errOffline, errInvalid,
            key, busy, error, rechecking, centered,
        )
    }

    // The device id card plus the buy and login links. Both layouts place them last, after the
    // form and any support block.
    val formTail: @Composable () -> Unit = {
        activationScreenContent(compact, uriHandler, onLogin)
    }

    // LocalIsCompact alone picks the layout. Window size is measured only in the wide branch,
    // through BoxWithConstraints.
    if (compact) {
        Column(
            modifier = Modifier.fillMaxSize().background(Tokens.bg0).padding(overscanPadding())
                .verticalScroll(rememberScrollState()).padding(horizontal = 22.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // widthIn comes before fillMaxWidth, so the form is capped at 420 dp. On a 360 dp
            // phone it takes the full padded width of 316 dp; on a 600 dp tablet it stays at 420
            // dp and is centered.
            Column(
                modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (bothAppsHere) {
                    bothAppsHeader(false)
                } else {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A 36 dp rounded tile with an accent gradient behind the mark, matching
                        // the size of the mark in the both-apps header.
                        Box(
                            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(Radius.s))
                                .background(Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2))),
                            contentAlignment = Alignment.Center,
                        ) { StreameowMark(Modifier.fillMaxSize()) }
                        // A Latin wordmark renders left-to-right even in right-to-left locales.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            BasicText("Streameow")
                        }
                        ProPill()
                    }
                }
                Spacer(Modifier.height(22.dp))
                // Passing true shows the title, subtitle and server message above the entry field.
                // The wide layout passes false because its brand panel shows the headline instead.
                form(true)
                // In compact mode the support block always sits directly under the form, with a
                // 110 dp QR instead of the wide layout's 96 dp.
                if (showSupport) {
                    SupportContact(
                        qrSize = 110.dp,
                        onFixedDarkGround = false,
                        modifier = Modifier.padding(top = 18.dp),
                    )
                }
                formTail()
            }
        }
    } else {
    // BoxWithConstraints supplies maxWidth and maxHeight. WideLayout reads them through its
    // receiver scope to decide where the support block and the feature list go.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        WideLayout(headline, showSupport, workerMessage, bothAppsHere, bothAppsHeader, form, formTail)
    }
    }
}

private fun submitKey(
    key: MutableState<String>,
    activating: MutableState<Boolean>,
    err: MutableState<String?>,
    onDone: () -> Unit,
    scope: CoroutineScope,
    errEnterKey: String,
    errInvalid: String,
    errOffline: String,
) {
    // The busy flag is set synchronously before the launch, so further taps and IME presses return
    // here while a submit is running, and this form never starts two activations at once.
    if (activating.value) return
    // A blank or whitespace-only key fails locally with the enter-key message, without calling the
    // server.
    if (key.value.isBlank()) { err.value = errEnterKey; return }
    // The previous error is cleared first, so a stale message does not stay on screen while the
    // button reads activating.
    err.value = null
    activating.value = true
    scope.launch {
        // The key is read when the coroutine runs. Each branch below resets the busy flag before
        // doing anything else.
        when (Session.activateWithKey(key.value)) {
            ActivationOutcome.ACTIVATED -> {
                activating.value = false
                // onDone runs only on ACTIVATED, after the busy flag has been reset.
                onDone()
            }

            ActivationOutcome.UNREACHABLE -> {
                activating.value = false
                // Couldn't reach the license server — friendly hint, NOT "wrong key".
                err.value = errOffline
            }

            ActivationOutcome.REJECTED -> {
                activating.value = false
                // Rejected: when the headline asks for a key, show the server's message
                // or fall back to the generic invalid-key error.
                val answer = Session.license
                // The headline is recomputed from the license answer as it stands after the failed
                // attempt, using the same inputs that ActivationScreen uses.
                val hasResolvedKey = Session.licenseActivationRequired
                val reason = answer?.status
                val why = answer?.reason?.takeIf { it.isNotBlank() }
                // Example: when not forced, the result is EnterKey, so the error shows the server
                // message, or errInvalid if that message is blank. When forced with status
                // "invalid" and reason "expired", the result is KeyLapsed, so err becomes null and
                // the headline carries the outcome.
                err.value = if (activationHeadline(hasResolvedKey, reason, why) == ActivationHeadline.EnterKey)
                    (answer?.message?.takeIf { it.isNotBlank() } ?: errInvalid) else null
            }
        }
    }
}

/** Re-check the license; if activation is no longer required, leave the gate. */
private fun recheck(
    rechecking: MutableState<Boolean>,
    activating: MutableState<Boolean>,
    err: MutableState<String?>,
    onDone: () -> Unit,
    scope: CoroutineScope,
    errOffline: String,
) {
    // Refuses to start while a recheck or a key submit is running, so a recheck tap never overlaps
    // an activation request.
    if (rechecking.value || activating.value) return
    err.value = null
    rechecking.value = true
    scope.launch {
        // recheckLicense runs on Dispatchers.Default; the state writes after it run back in the
        // scope's own context.
        withContext(Dispatchers.Default) { recheckLicense() }
        // The flag is cleared before the result is examined, so the button label returns to
        // try-again whether or not the gate is left.
        rechecking.value = false
        val after = Session.license
        // When activation is no longer required after the recheck, onDone runs and no error is
        // set.
        if (!Session.licenseActivationRequired) { onDone(); return@launch }
        val reason = after?.status
        // forced is passed as true because the early return has already shown that activation is
        // still required. Example: status "trial" gives Reconnect and the offline message, while
        // status "invalid" gives KeyLapsed or KeyRefused and err stays null from the reset above.
        val why = after?.reason?.takeIf { it.isNotBlank() }
        // Still gated and the headline asks to reconnect → say so plainly, not "invalid key".
        if (activationHeadline(true, reason, why) == ActivationHeadline.Reconnect) {
            err.value = errOffline
        }
    }
}

// Activation content: an optional header, the license key entry field, the error line and the
// activate and recheck buttons.
@Composable
private fun ActivationContent(
    headline: ActivationHeadline,
    compact: Boolean,
    workerMessage: String?,
    first: FocusRequester,
    errEnterKey: String,
    scope: CoroutineScope,
    onDone: () -> Unit,
    errOffline: String,
    errInvalid: String,
    key: MutableState<String>,
    activating: MutableState<Boolean>,
    err: MutableState<String?>,
    rechecking: MutableState<Boolean>,
    withHeader: Boolean,
) {
    // When withHeader is true, the title and subtitle come from the headline's string keys, with
    // the title at 20 sp on compact screens and 26 sp otherwise.
    if (withHeader) {
        Text(
            tr(headline.titleKey),
            style = Type.screenTitle.copy(fontSize = if (compact) 20.sp else 26.sp),
            color = Tokens.white,
            textAlign = TextAlign.Center,
        )
        // TextDirection.Content lets each translated subtitle take its direction from its own
        // characters.
        Text(
            tr(headline.subtitleKey),
            style = (if (compact) Type.body.copy(fontSize = 13.sp) else Type.body)
                .copy(textDirection = TextDirection.Content),
            color = Tokens.text2, textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = if (compact) 6.dp else 8.dp),
        )
        // The server message arrives here only when ActivationScreen passed one, which happens
        // only for the KeyRefused headline.
        workerMessage?.let { msg ->
            Text(
                msg,
                style = Type.caption.copy(textDirection = TextDirection.Content),
                color = Tokens.text3, textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
    // This field receives the screen's initial focus. Its Go action calls submitKey with the same
    // arguments as the activate button, so both paths share the busy guard and the error handling.
    EntryField(
        tr("ac_license_key"), key.value, { key.value = it }, "SEOW-XXXX-XXXX", "🔑",
        Modifier
            .fillMaxWidth(if (compact) 1f else 0.9f)
            .padding(top = if (compact) 12.dp else 16.dp),
        focusRequester = first,
        imeAction = ImeAction.Go,
        onImeAction = {
            submitKey(key, activating, err, onDone, scope, errEnterKey, errInvalid, errOffline)
        },
    )
    // Any non-null error, whether from a blank key, an unreachable server, a rejected key or a
    // recheck, appears as one warning line under the field.
    if (err.value != null) {
        Text("⚠  ${err.value}", color = Tokens.danger,
            modifier = Modifier.padding(top = 8.dp), style = Type.caption)
    }
    // The label switches to activating while the busy flag is true; taps during that time reach
    // submitKey and stop at its guard.
    PillButton(
        if (activating.value) tr("ac_activating") else tr("ac_activate_key"),
        primary = true,
        modifier = Modifier.fillMaxWidth(if (compact) 1f else 0.75f)
            .padding(top = 12.dp),
    ) {
        submitKey(key, activating, err, onDone, scope, errEnterKey, errInvalid, errOffline)
    }
    // The recheck button appears only for the KeyLapsed and Reconnect headlines. When activation
    // is not required, activationHeadline returns EnterKey, so the button never shows there.
    if (showsRecheck(headline)) {
        PillButton(
            if (rechecking.value) tr("ac_checking") else tr("ac_try_again"),
            modifier = Modifier.fillMaxWidth(if (compact) 1f else 0.75f)
                .padding(top = 10.dp),
        ) {
            recheck(rechecking, activating, err, onDone, scope, errOffline)
        }
    }
}

private fun SemanticsPropertyReceiver.supportContactSemantics() {
        }

// Copy / copied badge shown inside the device id focus surface.
@Composable
private fun deviceIdCardLabel(
    copied: MutableState<Boolean>,
    focusSurface: BoxScope,
    focused: Boolean
    ) {
        Box(
            modifier = Modifier
                .background(Tokens.accentSoft)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            contentAlignment = Alignment.TopStart
        ) {
            val label = if (copied.value) tr("ac_copied") else tr("ac_copy")
            Text(
                text       = label,
                color      = Tokens.accent,
                fontSize   = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

// The support contact block: a QR code for the Telegram link,
// the handle, and a hint on how to reach it.
@Composable
fun SupportContact(
    qrSize: Dp,
    onFixedDarkGround: Boolean,
    modifier: Modifier = Modifier,
) {
    val uri = LocalUriHandler.current
    // On the brand panel's fixed dark ground the text uses the panel's own ink colors; elsewhere
    // it follows the theme tokens.
    val ink = if (onFixedDarkGround) BrandPanelInk else Tokens.white
    val ink2 = if (onFixedDarkGround) BrandPanelInk2 else Tokens.text3

    // The handle is a real link only when the build allows outbound links, on a device that can
    // open one. Otherwise the handle is printed with no tap target and no QR.
    val tappable = StoreBuild.linksOut && !platformIsTelevision

    // When tappable, the whole row becomes a single button that opens the support link.
    val tap = if (tappable) {
        // remember keyed on the UriHandler keeps the same click lambda across recompositions until
        // the handler changes.
        val open = remember(uri) {
            {
                if (StoreBuild.linksOut) {
                    // runCatching swallows the exception openUri throws when no app can handle the
                    // link, so the tap does nothing instead of crashing.
                    runCatching { uri.openUri(SupportLinks.telegram) }
                    Unit
                }
            }
        }
        Modifier.notARemoteStop().clickable(role = Role.Button, onClick = open)
    } else {
        // Without a tap target, the descendants are merged into one semantics node, so
        // accessibility services read the title and handle together.
        Modifier.semantics(mergeDescendants = true) {
            supportContactSemantics()
        }
    }

    Row(
        modifier = modifier.then(tap),
        horizontalArrangement = Arrangement.spacedBy(if (onFixedDarkGround) 18.dp else 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The QR depends only on linksOut, not on the television check. On a television with links
        // allowed, the QR is drawn while the row itself is not clickable.
        if (StoreBuild.linksOut) PairingQr(SupportLinks.telegram, Modifier.size(qrSize))

        // weight with fill = false lets the text column shrink beside the QR without being
        // stretched to fill the remaining width.
        Column(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.Top) {
            Text(
                tr("ac_support_title"),
                color = ink,
                style = if (onFixedDarkGround) Type.cardTitle.copy(fontSize = 18.sp) else Type.cardTitle,
            )
            // The handle is laid out left-to-right so it reads correctly in right-to-left locales.
            val handleStyle =
                (if (onFixedDarkGround) Type.meta.copy(fontSize = 18.sp) else Type.meta)
                    .copy(fontWeight = FontWeight.Bold, textDirection = TextDirection.Ltr)
            // Auto-size steps down in 0.5 sp increments from the style's size to 9 sp, so a long
            // handle stays on one line. From 18 sp on the dark ground that allows up to 18 steps.
            Text(
                telegramHandle(SupportLinks.telegram),
                modifier = Modifier.padding(top = 4.dp),
                color = Tokens.accent,
                autoSize = TextAutoSize.StepBased(9.sp, handleStyle.fontSize, 0.5.sp),
                maxLines = 1,
                style = handleStyle,
            )
            // The hint appears only when a QR is drawn. Touch handhelds are told to tap, and every
            // other device is told to scan.
            if (StoreBuild.linksOut) {
                Text(
                    tr(
                        if (platformIsTouchHandheld) "ac_support_tap" else
                            "ac_support_scan",
                    ),
                    modifier = Modifier.padding(top = 6.dp),
                    color = ink2,
                    style = if (onFixedDarkGround) Type.caption.copy(fontSize = 14.sp) else Type.caption,
                )
            }
        }
    }
}

// Device ID card: a bordered column with a label, the copyable monospace ID and a hint.
@Composable
private fun DeviceIdCard(deviceId: String, modifier: Modifier = Modifier) {
    val clipboard = LocalClipboardManager.current
    // Once a copy happens, the badge reads copied; remember keeps that state while the card stays
    // composed.
    val copied = remember { mutableStateOf(false) }
    Column(
        modifier
            .clip(RoundedCornerShape(Radius.m))
            .background(Tokens.bg1)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
            .padding(14.dp)
    ) {
        Text(
            tr("ac_device_id"),
            color = Tokens.text3,
            style = Type.overline
        )
        Row(
            Modifier.padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank id shows a dash. weight(1f) gives the id whatever width the copy button
            // leaves, on a single monospace line.
            Text(
                deviceId.ifBlank { "—" },
                modifier = Modifier.weight(1f),
                color = Tokens.white,
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace,
                maxLines = 1
            )
            // A focusable surface that grows to 1.05 and gains a 2 dp border when focused. Its
            // click puts the raw deviceId on the clipboard, not the displayed dash.
            FocusSurface(
                shape = RoundedCornerShape(Radius.s),
                modifier = Modifier.padding(start = 10.dp),
                focusScale = 1.05f,
                borderWidth = 0.dp,
                focusBorderWidth = 2.dp,
                onClick = {
                    clipboard.setText(AnnotatedString(deviceId))
                    copied.value = true
                }
            ) {
                Text(
                    if (copied.value) tr("ac_copied") else tr("ac_copy"),
                    Modifier
                        .background(Tokens.accent)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Tokens.accentInk,
                    style = Type.caption.copy(fontSize = 12.sp)
                )
            }
        }
        Text(
            tr("ac_device_id_hint"),
            modifier = Modifier.padding(top = 8.dp),
            color = Tokens.text3,
            fontSize = 10.sp
        )
    }
}

@Composable
private fun activationScreenContent(
    compact: Boolean,
    uriHandler: androidx.compose.ui.platform.UriHandler,
    onLogin: (() -> Unit)?,
) {
    // The device-ID card shows the pairing-derived ID.
    val deviceId = Session.getDeviceIdForPairing()

            // Full width on compact layouts, slightly inset otherwise.
    DeviceIdCard(
                deviceId = deviceId,
                modifier = Modifier
                    .fillMaxWidth(if (compact) 1f else 0.9f)
                    .padding(top = if (compact) 16.dp else 20.dp),
            )

            // Buy link when outbound links are allowed, otherwise a key-required note;
            // plus the optional Xtream login link. Stacked on compact layouts, side by side otherwise.
            if (compact) {
                // Both branches hold the same children; only the container differs, a centered
                // Column with 10 dp spacing or a Row with 20 dp spacing.
                Column(
                    modifier = Modifier.padding(top = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Opening the buy page is wrapped in runCatching, so a device with no app for
                    // the link ignores the tap.
                    if (StoreBuild.linksOut) {
                        LinkText(
                            tr("ac_buy"),
                            onClick = { runCatching { uriHandler.openUri("https://shop.example/buy") } },
                        )
                    } else {
                        Text(
                            tr("ac_key_required"),
                            color = Tokens.text3,
                            textAlign = TextAlign.Center,
                            style = Type.caption,
                        )
                    }
                    // onLogin is non-null only outside the forced gate, which is also the only
                    // case where showSupport is false.
                    if (onLogin != null) {
                        LinkText(
                            tr("ac_use_xtream"),
                            onClick = { onLogin() },
                        )
                    }
                }
            } else {
                Row(
                    modifier = Modifier.padding(top = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (StoreBuild.linksOut) {
                        LinkText(
                            tr("ac_buy"),
                            onClick = { runCatching { uriHandler.openUri("https://shop.example/buy") } },
                        )
                    } else {
                        Text(
                            tr("ac_key_required"),
                            color = Tokens.text3,
                            textAlign = TextAlign.Center,
                            style = Type.caption,
                        )
                    }
                    if (onLogin != null) {
                        LinkText(
                            tr("ac_use_xtream"),
                            onClick = { onLogin() },
                        )
                    }
                }
            }
}

// Wide activation layout: the brand panel with its feature list on one side and
// the scrolling form on the other.
@Composable
private fun BoxWithConstraintsScope.WideLayout(
    headline: ActivationHeadline,
    support: Boolean,
    workerMessage: String?,
    bothApps: Boolean,
    bothAppsHeader: @Composable (fixedDarkGround: Boolean) -> Unit,
    form: @Composable (hideEntryControls: Boolean) -> Unit,
    formTail: @Composable () -> Unit,
) {
    // The support-contact block goes into the brand panel only when the window
    // is both wide and tall enough; otherwise it sits below the form.
    val supportInPane = support &&
        maxWidth >= SupportPaneMinWidth && maxHeight >= SupportPaneMinHeight
    // The feature list needs enough height, and more of it when the support
    // block shares the brand panel.
    val roomForFeatures = maxHeight >= 560.dp
    // Example with support on: at 1200 by 700 dp, supportInPane is true and roomForFeatures is
    // true, but 700 is under 760, so the feature list is dropped. At 1200 by 800 dp all three
    // show. At 900 dp wide, support goes under the form and the features need only 560 dp. In
    // every case the features show only for EnterKey.
    val roomForFeaturesBesideSupport = maxHeight >= FeaturesBesideSupportMinHeight
    Row(
        modifier = Modifier.fillMaxSize(),
    ) {
        // EnterKey uses the general ac_headline and ac_sub texts. The other headlines use their
        // own title and subtitle keys, since the form in this layout omits its header.
        BrandPanel(
            headline = if (headline == ActivationHeadline.EnterKey) tr("ac_headline") else tr(headline.titleKey),
            sub = if (headline == ActivationHeadline.EnterKey) tr("ac_sub") else tr(headline.subtitleKey),
            features = if (roomForFeatures && headline == ActivationHeadline.EnterKey &&
                (!supportInPane || roomForFeaturesBesideSupport)) listOf(
                "\uD83D\uDD11" to tr("ac_feat_key"),
                "\uD83C\uDD94" to tr("ac_feat_device"),
                "\u26A1" to tr("ac_feat_instant"),
            ) else emptyList(),
            modifier = Modifier.weight(1.05f),
            mark = if (bothApps) {
                { bothAppsHeader(true) }
            } else null,
            note = workerMessage ?: "",
            support = if (supportInPane) ({
                // On the dark panel the support block fills the panel's height and uses a 96 dp
                // QR.
                SupportContact(
                    qrSize = 96.dp,
                    onFixedDarkGround = true,
                    modifier = Modifier.fillMaxHeight(),
                )
            }) else null,
        )
        // Weights of 1.05 and 0.95 give the brand panel 52.5% of the row and the form 47.5%; at
        // 1200 dp that is 630 dp and 570 dp.
        Column(
            modifier = Modifier
                .weight(0.95f)
                .fillMaxHeight()
                // The scroll sits outside the padding so it spans the whole pane.
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 60.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // false hides the form's own headline because BrandPanel already shows it; the server
            // message reaches the panel as its note instead.
            form(false)
            // Support contact below the form when it isn't shown in the brand panel.
            if (support && !supportInPane) {
                SupportContact(
                    qrSize = 96.dp,
                    onFixedDarkGround = false,
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .padding(top = 16.dp),
                )
            }
            // The device id card and the links follow the form and any support block, just as in
            // the compact layout.
            formTail()
        }
    }
}
