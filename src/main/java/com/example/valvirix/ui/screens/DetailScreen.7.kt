package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// Episode download control: a glyph-only square on phones, a labelled button on TV,
// both showing the download state and reacting to focus and click.
@Composable
private fun EpisodeDownloadControl(epId: String, compact: Boolean, tv: Boolean, onPress: () -> Unit) {
    // A null result means no download exists for this episode, which shows the plain download
    // glyph or label.
    val dl = Session.downloadFor(epId)
    // One interaction source feeds both the focus state and the click handler, so the ring tracks
    // this control's own focus.
    val src = remember { MutableInteractionSource() }
    val focused by src.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.S)
    val done = dl?.done == true
    // Running excludes done, failed and queued, so the later `dl != null` branches are reached
    // only while a download is in progress.
    val running = dl != null && !dl.done && !dl.failed && !dl.queued
    // Branch order matters: done wins over failed and queued if several flags are set.
    val glyph = when {
        done -> "✓"
        dl?.failed == true -> "⚠"
        dl?.queued == true -> "⏳"
        // Progress is scaled and truncated, so 0.437 shows as "43" (no percent sign in the phone
        // glyph).
        dl != null -> "${(dl.progress * 100).toInt()}"   // downloading → live %
        else -> "⬇"
    }
    if (!tv) {
        val d = if (compact) 34.dp else 40.dp
        Box(
            Modifier.size(d).clip(shape)
                .background(if (done) Tokens.accentSoft else Tokens.materialFill)
                .then(if (focused) Modifier.border(2.dp, Tokens.focusRing, shape) else Modifier)
                .tvClickable(interactionSource = src, onClick = remember(onPress) { { onPress() } }),
            contentAlignment = Alignment.Center,
        ) {
            Text(glyph,
                color = if (done) Tokens.accent else Color.White,
                fontSize = (if (running) { if (compact) 10 else 12 } else { if (compact) 14 else 17 }).sp)
        }
    } else {
        val label = when {
            done -> "✓  ${tr("act_downloaded")}"
            dl?.failed == true -> "⚠  ${tr("dl_retry")}"
            dl?.queued == true -> "⏳  ${tr("dl_queued_short")}"
            dl != null -> "${tr("dl_downloading")}  ${(dl.progress * 100).toInt()}%"
            else -> "⬇  ${tr("act_download")}"
        }
        Box(
            Modifier.heightIn(min = 48.dp)
                .widthIn(min = if (compact) 150.dp else 190.dp)
                .clip(shape)
                .background(if (done) Tokens.accentSoft else Tokens.materialFill)
                .border(if (focused) 2.dp else 1.dp,
                    if (focused) Tokens.focusRing else Tokens.line, shape)
                .tvClickable(interactionSource = src, onClick = remember(onPress) { { onPress() } })
                .padding(horizontal = 14.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(label,
                color = if (done) Tokens.accent else if (running) Tokens.accent else Color.White,
                fontSize = if (compact) 13.sp else 15.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, maxLines = 1)
        }
    }
}
