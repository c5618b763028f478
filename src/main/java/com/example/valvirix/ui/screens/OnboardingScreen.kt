/*
 * Renders a one-page first-run welcome whose layout switches on the available width measured by
 * BoxWithConstraints. A header (gradient logo tile, translated welcome line with a pro pill,
 * subtitle) sits above the fixed FEATURES list, which OnboardingScreen feeds through FeatureCard
 * either as a two-card grid or as a single stack. The whole column scrolls, and the closing button
 * is where onDone is invoked.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.ProPill
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.components.StreameowMark
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

/**
 * Each entry is built from a glyph, a title and a description, which FeatureCard reads as glyph,
 * title and desc; these strings are shown as written, not through tr.
 */
private val FEATURES = listOf(
    OnbFeature("▤", "Live TV", "Your playlist's channels, with a full EPG guide."),
    OnbFeature("🎬", "Movies", "The on-demand films your own provider lists."),
    OnbFeature("📺", "Series", "Binge full series with season & episode tracking."),
    OnbFeature("⏯", "Continue watching", "Pick up right where you left off, on any screen."),
    OnbFeature("★", "Favorites", "Star channels and titles for one-tap access."),
    OnbFeature("⬇", "Download & offline", "Save titles and watch with no connection."),
    OnbFeature("🛡", "Parental control", "Restrict viewing to categories you pick, behind a PIN."),
    OnbFeature("⊘", "Curation", "Hide categories or titles you don't want to see."),
    OnbFeature("≣", "Device playlists", "Add per-device playlists — scan a QR to pair."),
    OnbFeature("⟳", "Cross-device sync", "Favorites & progress follow you everywhere."),
    OnbFeature("🌐", "Languages", "English, العربية, Français, Deutsch."),
    OnbFeature("🎨", "Themes", "Five cinematic themes and accent colors."),
)

/**
 * First-run welcome. Single intro page: logo, pro badge, the full feature list, and a get-started
 * button that calls [onDone].
 */
@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    BoxWithConstraints(
        Modifier.fillMaxSize().background(Tokens.bg0),
        contentAlignment = Alignment.Center,
    ) {
        // Two columns at widths of 640dp and up, a single column below that.
        val twoCol = maxWidth >= 640.dp
        // widthIn caps the column and fillMaxWidth then fills up to that cap, so a 1000dp-wide
        // screen gets a centered 900dp column while a 400dp one uses all 400dp. The scroll sits
        // before padding, so the padding scrolls with the content.
        Column(
            Modifier
                .widthIn(max = if (twoCol) 900.dp else 560.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = if (twoCol) 32.dp else 22.dp,
                    vertical = if (twoCol) 24.dp else 36.dp,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The clip shapes the gradient tile behind the mark to the medium corner radius.
            Box(
                Modifier.size(56.dp).clip(RoundedCornerShape(Radius.m))
                    .background(Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2))),
                contentAlignment = Alignment.Center,
            ) {
                StreameowMark(Modifier.size(56.dp))
            }
            Spacer(Modifier.height(if (twoCol) 12.dp else 16.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    tr("onb_welcome"),
                    color = Tokens.white, fontSize = 22.sp, fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
                ProPill()
            }
            Spacer(Modifier.height(8.dp))
            Text(
                tr("onb_subtitle"),
                color = Tokens.text2, fontSize = 13.sp, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(if (twoCol) 18.dp else 22.dp))

            if (twoCol) {
                // Pairs the features into rows: the current twelve give six rows of two cards.
                FEATURES.chunked(2).forEach { rowFeatures ->
                    Row(
                        Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        rowFeatures.forEach { f -> FeatureCard(f, Modifier.weight(1f).fillMaxHeight()) }
                        // With an odd count the last row holds one card; the weighted spacer takes
                        // the other half so that card keeps half width instead of spanning the
                        // row.
                        if (rowFeatures.size == 1) Spacer(Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(12.dp))
                }
            } else {
                // In one column every card spans the full width, with a 10dp gap after each,
                // including the last.
                FEATURES.forEach { f ->
                    FeatureCard(f, Modifier.fillMaxWidth())
                    Spacer(Modifier.height(10.dp))
                }
            }

            // Adds to the gap left after the last feature row, giving 18dp in two-column mode (12
            // + 6) and 24dp in one column (10 + 14) above the button.
            Spacer(Modifier.height(if (twoCol) 6.dp else 14.dp))
            // The button is a fixed 320dp in two-column mode and full width otherwise.
            PillButton(
                tr("onb_get_started"),
                primary = true,
                modifier = if (twoCol) Modifier.width(320.dp) else Modifier.fillMaxWidth(),
                onClick = { onDone() },
            )
        }
    }
}

/** A single feature tile (icon badge + title + description). */
@Composable
private fun FeatureCard(f: OnbFeature, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so weight and fillMaxHeight set the tile size; clip
    // comes before background so the fill is rounded, and padding comes last so the content sits
    // 14dp inside the border.
    Row(
        modifier.clip(RoundedCornerShape(Radius.m))
            .background(Tokens.bg1)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(Radius.s)).background(Tokens.accentSoft),
            contentAlignment = Alignment.Center,
        ) {
            Text(f.glyph, color = Tokens.accent, fontSize = 18.sp)
        }
        Spacer(Modifier.width(12.dp))
        // Weighting the text column gives it the width left after the 40dp badge and 12dp gap, so
        // long descriptions wrap instead of pushing the tile wider.
        Column(Modifier.weight(1f)) {
            Text(f.title, color = Tokens.white, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            Text(f.desc, color = Tokens.text2, fontSize = 12.sp, lineHeight = 16.sp)
        }
    }
}
