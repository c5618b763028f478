/*
 * Defines the app's text styles as fixed base TextStyles, each paired with a smaller size for
 * compact layouts and exposed through composable getters. Each getter passes its base style and
 * compact size to sized. sized reads LocalAppFont and LocalIsCompact from the composition, so each
 * style is resolved on every call. On compact layouts the style goes through compactScaled before
 * the font family is set; otherwise only the font family is replaced.
 */
package com.example.valvirix.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.LocalIsCompact

/**
 * App type scale. Large styles use tight negative letter-spacing, small labels are
 * tracked wider. Each style is resolved with the current app font and scaled down
 * on compact layouts.
 */
object Type {
    // Base (non-compact) sizes.
    private val heroBase = TextStyle(fontSize = 48.sp, fontWeight = FontWeight.Bold, letterSpacing = (-1.7).sp, lineHeight = 50.sp)
    /**
     * Negative letter-spacing grows with size, from -0.1sp on the 13sp caption to -1.7sp on the
     * 48sp hero, keeping large text tight.
     */
    private val screenTitleBase = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.9).sp)
    private val rowTitleBase = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.45).sp)
    private val sectionTitleBase = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.65).sp)
    private val cardTitleBase = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.15).sp)
    private val bodyBase = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.17).sp, lineHeight = 25.sp)
    private val metaBase = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium, letterSpacing = (-0.15).sp)
    private val captionBase = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, letterSpacing = (-0.1).sp)
    /**
     * Overline is the only style with positive tracking: 1.3sp at 11sp, which spreads out small
     * labels.
     */
    private val overlineBase = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.3.sp)
    private val navLabelBase = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp)
    /**
     * tnum turns on OpenType tabular figures, so every digit has the same width and numbers line
     * up in columns. Only numericBase, numericCaptionBase and statBase set it.
     */
    private val numericBase = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium, fontFeatureSettings = "tnum")
    private val numericCaptionBase = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, fontFeatureSettings = "tnum")
    private val statBase = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum", letterSpacing = (-0.7).sp)

    // Compact (mobile) size for each base style.
    internal val compactScale: List<Pair<TextStyle, Float>>
        get() = listOf(
            heroBase to 28f,
            screenTitleBase to 24f,
            rowTitleBase to 17f,
            sectionTitleBase to 19f,
            cardTitleBase to 13f,
            bodyBase to 14f,
            metaBase to 13f,
            captionBase to 11.5f,
            overlineBase to 10f,
            navLabelBase to 14f,
            numericBase to 13f,
            numericCaptionBase to 11.5f,
            statBase to 20f,
        )

    /** Pick the compact (scaled-down) or base size for the current device and apply the app font. */
    @Composable
    private fun TextStyle.sized(compactSp: Float): TextStyle {
        // Reading both composition locals here ties every resolved style to them, so a font or
        // layout change recomposes callers with the new style.
        val family = LocalAppFont.current  // recompose on font change
        return if (LocalIsCompact.current) compactScaled(compactSp).copy(fontFamily = family)
        else copy(fontFamily = family)
    }

    // --- Resolved (compact-aware, font-aware) use-site styles ---
    val hero: TextStyle @Composable get() = heroBase.sized(28f)
    /**
     * Each compact size passed here must equal the size paired with the same base in compactScale,
     * because the numbers are kept in both places. For example, body is 14sp on compact screens
     * and 17sp otherwise.
     */
    val screenTitle: TextStyle @Composable get() = screenTitleBase.sized(24f)
    val rowTitle: TextStyle @Composable get() = rowTitleBase.sized(17f)
    val sectionTitle: TextStyle @Composable get() = sectionTitleBase.sized(19f)
    val cardTitle: TextStyle @Composable get() = cardTitleBase.sized(13f)
    val body: TextStyle @Composable get() = bodyBase.sized(14f)
    val meta: TextStyle @Composable get() = metaBase.sized(13f)
    val caption: TextStyle @Composable get() = captionBase.sized(11.5f)
    val overline: TextStyle @Composable get() = overlineBase.sized(10f)
    val navLabel: TextStyle @Composable get() = navLabelBase.sized(14f)
    val numeric: TextStyle @Composable get() = numericBase.sized(13f)
    val numericCaption: TextStyle @Composable get() = numericCaptionBase.sized(11.5f)
    val stat: TextStyle @Composable get() = statBase.sized(20f)
}
