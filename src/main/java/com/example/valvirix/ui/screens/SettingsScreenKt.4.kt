package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.data.Session
import com.example.valvirix.data.StartScreen
import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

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
            .clip(RoundedCornerShape(Radius.L))
            .background(
                Brush.linearGradient(
                    listOf(Color(0xFFFF6B9D), Color(0xFFC44EF0)),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = avatarLetter,
            color = Tokens.white,
            fontSize = 34.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
    Text(
        text = displayName,
        style = Type.screenTitle.copy(fontSize = 24.sp),
        color = Tokens.white,
        modifier = Modifier.padding(top = 14.dp),
    )
    Text(
        text = handle,
        color = Tokens.text3,
        fontSize = 14.sp,
    )

    // Live "ACTIVE · TRIAL" overline — green if account is active.
    val accountInfo = Session.accountInfo
    // A blank status counts as no status, so the header falls back to the signed-out label and
    // grey dot.
    val statusRaw = accountInfo?.status?.takeIf { it.isNotBlank() }
    // The match is case-insensitive, and the `== true` makes a null status count as not active.
    val isActive = statusRaw?.equals("Active", ignoreCase = true) == true
    Row(
        modifier = Modifier.padding(top = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(
                    when {
                        isActive -> Color(0xFF34C759)
                        // Any other non-blank status, such as an expired one, is shown in the
                        // danger colour.
                        statusRaw != null -> Tokens.danger
                        else -> Tokens.text3
                    },
                ),
        )
        Text(
            text = buildString {
                append(statusRaw?.uppercase() ?: trOr("set_account_unknown", "NOT SIGNED IN"))
                if (Session.accountInfo?.isTrial == true) {
                    append(" · ")
                    // The translated trial label is uppercased here so it matches the uppercased
                    // status, whatever case the translation uses.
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
        Stat(
            value = Session.watchedIds.size.toString(),
            label = tr("set_stat_watched"),
            modifier = Modifier.weight(1f),
        )
        // "In list" counts favourite titles and favourite channels together.
        Stat(
            value = (Session.favoriteTitleIds.size + Session.favoriteChannelIds.size).toString(),
            label = tr("set_stat_inlist"),
            modifier = Modifier.weight(1f),
        )
    }

    // Info card for an active trial license.
    if (lic != null && lic.status == "trial" && lic.daysLeft > 0) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.M))
                .background(Tokens.bg2)
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.M))
                .padding(16.dp),
        ) {
            Text(tr("set_sub_expires"), color = Tokens.text3, fontSize = 12.sp)
            // The date is estimated as now plus daysLeft whole days. For example, 3 days gives now
            // + 259,200 seconds. It is not a stored expiry, so it moves with the clock.
            Text(
                text = formatEpochDate(nowEpochSeconds() + lic.daysLeft * 86_400L),
                color = Tokens.white,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 2.dp),
            )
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
    // The order matters: urlHidden is checked first, so the username is never shown when the URL
    // is hidden, even if creds exist.
    val line: String? = when {
        Session.urlHidden -> trOr("set_account_protected", "Protected playlist")
        creds != null -> creds.username
        Session.m3uUrl != null -> trOr("set_account_protected", "Protected playlist")
        else -> null
    }
    if (line != null) {
        Spacer(Modifier.height(12.dp))
        InfoCard(
            label = trOr("set_account", "Account"),
            value = line,
            sub = acct?.status?.takeIf { it.isNotBlank() }
                ?.let { it.replaceFirstChar { c -> c.uppercase() } }
                ?.let { if (acct.isTrial) "$it · ${trOr("set_account_trial", "Trial")}" else it },
        )
        val exp = acct?.expDate
        // The expiry card appears only for Xtream credentials with a visible URL and a positive
        // expiry timestamp. M3U-only and hidden setups never show it.
        if (creds != null && !Session.urlHidden && exp != null && exp > 0) {
            Spacer(Modifier.height(12.dp))
            InfoCard(
                label = trOr("set_account_expires", "Subscription expires"),
                value = formatEpochDate(exp),
                sub = if ((acct.maxConnections) > 0) {
                    "${acct.activeConnections}/${acct.maxConnections} " +
                        trOr("set_account_connections", "connections")
                } else null,
            )
        }
    }

    // The handler is remembered so its identity stays stable across recompositions. It only opens
    // the confirmation and does not log out.
    LogoutButton(
        onClick = remember { { setShowLogoutConfirm(showLogoutConfirm, true) } },
        modifier = Modifier.padding(top = 14.dp),
    )
}

private fun onHomeStyleSelected(it: HomeStyle) {
    Session.updateHomeStyle(it)
}

private fun onStartScreenSelected(it: StartScreen) {
    Session.updateStartScreen(it)
}

private fun onCustomHsvChanged(customHsv: MutableState<Triple<Float, Float, Float>>, h: Float, s: Float, v: Float) {
    setCustomHsv(customHsv, Triple(h, s, v))
    // The picked HSV values are stored first, then pushed to the session as an ARGB colour under
    // the custom accent slot.
    Session.chooseAccent(
        CUSTOM_ACCENT_INDEX,
        colorToArgbLong(Color.hsv(h, s, v)),
    )
}

private fun onEmailDraftChanged(emailDraft: MutableState<String>, it: String) {
    setEmailDraft(emailDraft, it)
}

private fun onPrivacyClick(
    columnScope: ColumnScope,
    showPrivacyCode: MutableState<Boolean>,
    uriHandler: UriHandler,
) {
    // On television a code is shown instead of a browser link.
    if (platformIsTelevision) {
        setShowPrivacyCode(showPrivacyCode, true)
    } else {
        // runCatching discards any exception from openUri, so a device with no handler for the
        // link does not crash.
        columnScope.runCatching { uriHandler.openUri("https://vendor.example/privacy") }
    }
}
