package com.example.valvirix.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.LocalLanguage as localLanguage
import com.example.valvirix.platformHasSystemFontFallback
import com.example.valvirix.platformScalesUiToWindow

/** The app-wide font family, provided by [StreameoTheme]. */
val LocalAppFont = staticCompositionLocalOf<FontFamily> { FontFamily.Default }

/** Sets the font size to [compactSp] sp and scales letter spacing and line height, where they are
 *  specified, by the same ratio. */
fun androidx.compose.ui.text.TextStyle.compactScaled(compactSp: Float): androidx.compose.ui.text.TextStyle {
    // Expects a specified, nonzero fontSize. For example, 14 sp to 12 gives r ≈ 0.857, and 0.5 sp
    // letter spacing becomes about 0.43 sp.
    val r = compactSp / fontSize.value
    return copy(
        fontSize = compactSp.sp,
        letterSpacing = if (letterSpacing.isSpecified) letterSpacing * r else letterSpacing,
        lineHeight = if (lineHeight.isSpecified) lineHeight * r else lineHeight,
    )
}

/**
 * Only fontFamily changes; sizes, weights and spacing stay from t. Every slot is listed so none
 * keeps the default family.
 */
private fun withFamily(t: Typography, family: FontFamily) = Typography(
    displayLarge = t.displayLarge.copy(fontFamily = family),
    displayMedium = t.displayMedium.copy(fontFamily = family),
    displaySmall = t.displaySmall.copy(fontFamily = family),
    headlineLarge = t.headlineLarge.copy(fontFamily = family),
    headlineMedium = t.headlineMedium.copy(fontFamily = family),
    headlineSmall = t.headlineSmall.copy(fontFamily = family),
    titleLarge = t.titleLarge.copy(fontFamily = family),
    titleMedium = t.titleMedium.copy(fontFamily = family),
    titleSmall = t.titleSmall.copy(fontFamily = family),
    bodyLarge = t.bodyLarge.copy(fontFamily = family),
    bodyMedium = t.bodyMedium.copy(fontFamily = family),
    bodySmall = t.bodySmall.copy(fontFamily = family),
    labelLarge = t.labelLarge.copy(fontFamily = family),
    labelMedium = t.labelMedium.copy(fontFamily = family),
    labelSmall = t.labelSmall.copy(fontFamily = family),
)

/**
 * StreameoPRO theme. Text size and language (with its layout direction) come from [Session];
 * colors come from [Tokens] and the font family from [AppFonts].
 */
@Composable
fun StreameoTheme(
    content: @Composable () -> Unit,
) {
    // User text-size scale: (70 + idx×10)%.
    val textScale = (70 + Session.textSizeIndex * 10) / 100f
    // Read before the provider below overrides it, so this is the system density, not one set
    // here.
    val base = LocalDensity.current
    // Fit factor from the window height in pixels against a 680 reference; falls back to the
    // system density while the window has no size yet.
    val winHeightPx = androidx.compose.ui.platform.LocalWindowInfo.current.containerSize.height
    // Integer height over a float reference, so 1360 px gives 2.0. A height of 0 gives 0, which
    // fails takeIf and falls back to the system density.
    val scaleH = (winHeightPx / 680f).takeIf { it > 0f } ?: base.density
    // Where the platform scales the UI to the window, clamp the fit factor; otherwise take the
    // smaller of it and the system density.
    val d = if (platformScalesUiToWindow) scaleH.coerceIn(1f, 3f) else minOf(base.density, scaleH).coerceAtLeast(1f)
    // rtl on the result sets the layout direction below.
    val lang = Language.fromCode(Session.languageCode)
    // The font for the chosen language: Cairo for a right-to-left one (AppFonts.active() would read
    // the language before it is provided below).
    val appFont = if (!lang.rtl && platformHasSystemFontFallback) AppFonts.inter() else AppFonts.cairo()
    // Multiplying density by textScale resizes dp and sp alike, so the text-size setting scales
    // the whole layout. For example, d = 2 at index 3 gives 2.0, and at index 0 gives 1.4.
    // fontScale keeps the system value, so sp text also keeps the system font scale.
    CompositionLocalProvider(
        LocalDensity provides Density(d * textScale, base.fontScale),
        localLanguage provides lang,
        LocalLayoutDirection provides if (lang.rtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
        LocalAppFont provides appFont,
    ) {
        // Both branches pass the same tokens. The choice decides only the light or dark defaults
        // for roles not set here.
        val isLight = Tokens.isLight
        val scheme: ColorScheme =
            if (isLight) {
                lightColorScheme(
                    primary = Tokens.accent,
                    onPrimary = Tokens.accentInk,
                    secondary = Tokens.info,
                    background = Tokens.bg0,
                    onBackground = Tokens.text0,
                    surface = Tokens.bg2,
                    onSurface = Tokens.text0,
                    surfaceVariant = Tokens.bg3,
                    onSurfaceVariant = Tokens.text1,
                    error = Tokens.danger,
                    outline = Tokens.line,
                )
            } else {
                darkColorScheme(
                    primary = Tokens.accent,
                    onPrimary = Tokens.accentInk,
                    secondary = Tokens.info,
                    background = Tokens.bg0,
                    onBackground = Tokens.text0,
                    surface = Tokens.bg2,
                    onSurface = Tokens.text0,
                    surfaceVariant = Tokens.bg3,
                    onSurfaceVariant = Tokens.text1,
                    error = Tokens.danger,
                    outline = Tokens.line,
                )
            }
        MaterialTheme(colorScheme = scheme, typography = withFamily(Typography(), appFont), content = content)
    }
}
