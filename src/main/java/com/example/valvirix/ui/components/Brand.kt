package com.example.valvirix.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.data.Session
import com.example.valvirix.ui.theme.Tokens

import kotlin.math.min

/**
 * Paints the Streameow paw-and-play mark with theme tokens: [pawColor] paints the toes and
 * the heel, [playColor] paints the play triangle on the heel.
 *
 * The artwork is a 1024pt design mapped onto a square canvas.
 */
@Composable
fun StreameowMark(
    modifier: Modifier = Modifier,
    pawColor: Color = Tokens.accentInk,
    playColor: Color = Tokens.accent,
) {
    Canvas(modifier) {
        // Scale the 1024-pt design to fit the (square) canvas, centred.
        val s = min(size.width, size.height) / 1024f
        // On a non-square canvas the shorter side sets the scale and the longer side's leftover is
        // split evenly. For a 200×100 canvas, s = 100/1024, ox = 50 and oy = 0.
        val ox = (size.width - 1024f * s) / 2f
        val oy = (size.height - 1024f * s) / 2f
        fun sx(x: Float) = ox + x * s
        fun sy(y: Float) = oy + y * s

        // Toe dots (outside the heel, so they read as separate pads).
        drawCircle(pawColor, radius = 68.30f * s, center = Offset(sx(333.82f), sy(449.64f)))
        // Toe centres mirror about x = 512 (443.70 + 580.30 = 1024 and 333.82 + 690.18 = 1024), so
        // the paw stays symmetric.
        drawCircle(pawColor, radius = 76.02f * s, center = Offset(sx(443.70f), sy(345.70f)))
        drawCircle(pawColor, radius = 76.02f * s, center = Offset(sx(580.30f), sy(345.70f)))
        drawCircle(pawColor, radius = 68.30f * s, center = Offset(sx(690.18f), sy(449.64f)))

        // Rounded heel.
        val heel = Path().apply {
            // Starts at the top centre and runs four curves clockwise back to it. Each curve
            // mirrors its partner about x = 512.
            moveTo(sx(512f), sy(512f))
            cubicTo(sx(612.97f), sy(512f), sx(702.05f), sy(562.48f), sx(702.05f), sy(636.72f))
            cubicTo(sx(702.05f), sy(719.87f), sx(618.91f), sy(779.26f), sx(512.00f), sy(779.26f))
            cubicTo(sx(405.09f), sy(779.26f), sx(321.95f), sy(719.87f), sx(321.95f), sy(636.72f))
            cubicTo(sx(321.95f), sy(562.48f), sx(411.03f), sy(512f), sx(512f), sy(512f))
            close()
        }
        drawPath(heel, pawColor)

        // Play triangle drawn on the heel.
        val play = Path().apply {
            // The tip's y of 647.12 is about the midpoint of 583.27 and 710.96, so the triangle
            // points straight right.
            moveTo(sx(482.30f), sy(583.27f))
            lineTo(sx(482.30f), sy(710.96f))
            lineTo(sx(601.09f), sy(647.12f))
            close()
        }
        drawPath(play, playColor)
    }
}

// The brand gradient square that carries the app logo: the Streameow mark for "S", otherwise
// the [Session.appLogoLetter] in the accent ink.
@Composable
fun BrandLogoBadge(size: Dp, corner: Dp = size * 27 / 100, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(corner))
            .background(Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2))),
        contentAlignment = Alignment.Center,
    ) {
        // Only the exact letter "S" swaps in the drawn mark. Any other value is rendered as text.
        val l = Session.appLogoLetter
        if (l == "S") {
            StreameowMark(
                modifier = Modifier.size(size),
            )
        } else {
            // Text is half the badge side, so a 48dp badge gets 24sp.
            Text(l, color = Tokens.accentInk, fontSize = (size.value * 0.5f).sp, fontWeight = FontWeight.Black)
        }
    }
}

// In-app recreation of the app icon: a dark tile showing the Streameow mark (or the active
// [Session.appLogoLetter]) with a PRO ribbon along the bottom.
@Composable
fun AppIconTile(size: Dp, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(size * 235 / 1000))
            // Accent-neutral dark tile.
            .background(Brush.linearGradient(listOf(Color(0xFF0B0D10), Color(0xFF07080A)))),
        contentAlignment = Alignment.Center,
    ) {
        val l = Session.appLogoLetter
        if (l == "S") {
            // Padding after size leaves a 0.78 × 0.64 area, and the mark fits the shorter side. At
            // 100dp the mark is 64dp, raised 7dp above centre so it clears the ribbon.
            StreameowMark(
                modifier = Modifier.size(size * 0.78f).padding(bottom = size * 0.14f),
                pawColor = Tokens.accent,
                playColor = Tokens.accentInk,
            )
        } else {
            Text(l, color = Tokens.accent, fontSize = (size.value * 0.5f).sp, fontWeight = FontWeight.Black)
        }
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = size * 0.1f)
                .clip(RoundedCornerShape(size))
                .background(Tokens.accent)
                .padding(horizontal = size * 0.09f, vertical = size * 0.018f),
        ) {
            Text("PRO", color = Tokens.accentInk, fontSize = (size.value * 0.115f).sp, fontWeight = FontWeight.Black)
        }
    }
}

@Composable
fun ProPill(modifier: Modifier = Modifier) {
    Text(
        "PRO",
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .background(Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2)))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = Tokens.accentInk,
        fontSize = 10.sp,
        fontWeight = FontWeight.Black,
        letterSpacing = 1.sp,
    )
}
