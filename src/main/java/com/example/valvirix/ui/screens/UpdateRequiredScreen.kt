/*
 * Shows a full-screen prompt that says an update is required, with a logo tile, localized text and
 * one action button. StoreBuild.linksOut picks the button's path: without it, store listings for
 * the current platform are tried in turn; with it, updateUrl opens, or a fixed fallback when
 * updateUrl is blank. Only builds that link out, and only with a non-blank URL, show the raw link
 * below the button.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.platformIsTelevision
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.StreameowMark
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

@Composable
fun UpdateRequiredScreen(updateUrl: String, minVersion: String) {
    val link = updateUrl
    // The handler is read here during composition because the onClick lambda runs later, outside
    // composition, where LocalUriHandler cannot be read.
    val uriHandler = LocalUriHandler.current
    Column(
        Modifier.fillMaxSize().background(Tokens.bg0).padding(48.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(88.dp).clip(RoundedCornerShape(Radius.l))
                .background(Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2))),
            contentAlignment = Alignment.Center,
        ) { StreameowMark(Modifier.size(88.dp)) }
        Text(tr("up_title"), Modifier.padding(top = 24.dp), color = Tokens.white, style = Type.hero.copy(fontSize = 40.sp))
        // The version sentence is appended only for a non-blank minVersion, so "2.1" yields "...
        // Please update to v2.1 or later." while "" or "  " leaves the localized message alone.
        Text(
            tr("up_msg") +
                (if (minVersion.isNotBlank()) " Please update to v$minVersion or later." else ""),
            Modifier.padding(top = 14.dp).widthIn(max = 560.dp),
            color = Tokens.text1, style = Type.body, textAlign = TextAlign.Center,
        )
        PillButton(
            tr("up_action"), primary = true,
            modifier = Modifier.padding(top = 26.dp),
            onClick = {
                if (!StoreBuild.linksOut) {
                    // Open the first store listing that the URI handler accepts.
                    StoreBuild.listingTargets(platformIsTelevision).firstOrNull {
                        // A throwing openUri maps to false, so firstOrNull moves on to the next
                        // target; the first call that returns normally yields true and stops the
                        // search, and if every target fails the click does nothing.
                        runCatching { uriHandler.openUri(it); true }.getOrDefault(false)
                    }
                } else {
                    // Builds that may link out open the update URL, or the fallback when it is blank.
                    runCatching { uriHandler.openUri(link.ifBlank { "https://vendor.example/buy" }) }
                }
            },
        )
        // This test matches the button's link-out branch, so the link shown is the one the button
        // opens; the fallback URL is never shown.
        if (link.isNotBlank() && StoreBuild.linksOut) {
            Box(
                Modifier.padding(top = 16.dp).clip(RoundedCornerShape(Radius.m))
                    .background(Tokens.bg2).border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                contentAlignment = Alignment.TopStart,
            ) { Text(link, color = Tokens.accent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            Text(tr("up_link"), Modifier.padding(top = 12.dp), color = Tokens.text3, style = Type.caption)
        }
    }
}
