/*
 * Shows two app icons side by side, each with its name, above a centered translated caption, sized
 * by `iconSize` and the `large` flag. `BothAppsPanel` picks text and outline colors from theme
 * tokens. It swaps to fixed on-dark colors when a light theme is drawn over a dark background.
 * `EqualPair` then gives both `AppIconWithName` children one shared cell width. That width is the
 * widest child's natural width, capped so both cells and the gap fit the available width.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Tokens
import org.jetbrains.compose.resources.painterResource
import valvirix.shared.generated.resources.Res
import valvirix.shared.generated.resources.app_icon_streameow
import valvirix.shared.generated.resources.app_icon_streameow_pro

/**
 * Passed as the icon captions directly, so unlike the bottom line they do not go through tr.
 */
const val STREAMEOW_APP_NAME = "Streameow"

const val STREAMEOW_PRO_APP_NAME = "Streameow Pro"

@Composable
fun BothAppsPanel(
    iconSize: Dp,
    large: Boolean,
    modifier: Modifier = Modifier,
    onFixedDarkGround: Boolean = false,
) {
    // Only one icon gets an outline: in light mode the first gets Tokens.line, otherwise the
    // second gets the translucent white DarkThemeOutline.
    val light = Tokens.isLight && !onFixedDarkGround
    // In a light theme over a fixed dark background, the light-theme text tokens would be hard to
    // read, so opaque on-dark colors replace them; in every other case the theme tokens apply.
    val text1 = if (Tokens.isLight && onFixedDarkGround) OnDarkText1 else Tokens.text1
    val text2 = if (Tokens.isLight && onFixedDarkGround) OnDarkText2 else Tokens.text2
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Children measure and draw in left-to-right direction whatever the locale's direction.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            EqualPair(gap = if (large) 28.dp else 22.dp) {
                AppIconWithName(
                    icon = painterResource(Res.drawable.app_icon_streameow),
                    name = STREAMEOW_APP_NAME,
                    iconSize = iconSize,
                    outline = if (light) Tokens.line else null,
                    large = large,
                    caption = text2,
                )
                AppIconWithName(
                    icon = painterResource(Res.drawable.app_icon_streameow_pro),
                    name = STREAMEOW_PRO_APP_NAME,
                    iconSize = iconSize,
                    outline = if (light) null else DarkThemeOutline,
                    large = large,
                    caption = text2,
                )
            }
        }
        Spacer(Modifier.height(if (large) 14.dp else 12.dp))
        Text(
            tr("ac_both_apps"),
            color = text1,
            fontSize = if (large) 15.sp else 13.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = if (large) 20.sp else 18.sp,
        )
    }
}

/** Lays out the children side by side in cells of equal width, separated by [gap]. */
@Composable
private fun EqualPair(
    gap: Dp,
    content: @Composable () -> Unit,
) {
    // Keyed on gap, so the measure policy is rebuilt only when the gap changes between small and
    // large.
    val policy =
        remember(gap) {
            MeasurePolicy { measurables, constraints ->
                val gapPx = gap.roundToPx()
                // Natural width is the widest child's max intrinsic width; this requires at least
                // one child, since maxOf throws on an empty list.
                val natural = measurables.maxOf { it.maxIntrinsicWidth(constraints.maxHeight) }
                val cell =
                    if (constraints.hasBoundedWidth) {
                        // The cell is capped at half the width left after the gap, never below
                        // zero; e.g. maxWidth 300px, gap 60px, natural 150px gives min(150, 120) =
                        // 120px.
                        minOf(natural, ((constraints.maxWidth - gapPx) / 2).coerceAtLeast(0))
                    } else {
                        natural
                    }
                // Each child gets exactly the cell width, with height unbounded, so both cells
                // match even if one name is shorter.
                val placeables = measurables.map { it.measure(Constraints(minWidth = cell, maxWidth = cell)) }
                val height = placeables.maxOf { it.height }
                // The total width is all cells plus one gap between each pair; two 120px cells and
                // a 60px gap give 300px. The height is the taller child's height.
                layout(cell * placeables.size + gapPx * (placeables.size - 1), height) {
                    // Child i starts at i times the cell plus gap, top-aligned, so the second
                    // starts at 180px in the example above.
                    placeables.forEachIndexed { i, p -> p.place(i * (cell + gapPx), 0) }
                }
            }
        }
    Layout(content = content, measurePolicy = policy)
}

@Composable
private fun AppIconWithName(
    icon: Painter,
    name: String,
    iconSize: Dp,
    outline: Color?,
    large: Boolean,
    caption: Color,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = icon,
            contentDescription = null,
            modifier =
                Modifier
                    .size(iconSize)
                    .clip(AppIconShape)
                    .then(
                        if (outline != null) {
                            // The border uses the same shape as the clip, so the outline follows
                            // the rounded corners.
                            Modifier.border(1.dp, outline, AppIconShape)
                        } else {
                            Modifier
                        },
                    ),
        )
        Spacer(Modifier.height(6.dp))
        // The size is computed in dp and converted with toSp, so it renders at that dp size; at
        // font scale 2.0 a large caption is 13 × 1.3 = 16.9dp instead of 26dp.
        val density = LocalDensity.current
        Text(
            name,
            color = caption,
            // Caption size follows the font scale only up to 1.3x.
            fontSize = with(density) { ((if (large) 13f else 12f) * minOf(fontScale, 1.3f)).dp.toSp() },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = if (large) 17.sp else 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/**
 * The Int overload sets each corner radius to 24 percent of the shape's size.
 */
private val AppIconShape = RoundedCornerShape(24)

private val DarkThemeOutline = Color.White.copy(alpha = 0.18f)

private val OnDarkText1 = Color(0xFFC9CFD9)

private val OnDarkText2 = Color(0xFF7C8493)
