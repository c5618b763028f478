package com.example.valvirix.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.example.valvirix.i18n.LocalLanguage as localLanguage
import com.example.valvirix.platformHasSystemFontFallback
import org.jetbrains.compose.resources.Font
import valvirix.shared.generated.resources.Res
import valvirix.shared.generated.resources.cairo_bold
import valvirix.shared.generated.resources.cairo_medium
import valvirix.shared.generated.resources.cairo_regular
import valvirix.shared.generated.resources.cairo_semibold
import valvirix.shared.generated.resources.inter_bold
import valvirix.shared.generated.resources.inter_extrabold
import valvirix.shared.generated.resources.inter_medium
import valvirix.shared.generated.resources.inter_regular
import valvirix.shared.generated.resources.inter_semibold

/**
 * The app's bundled font families.
 *
 * Each family maps five weights (400/500/600/700/800) so text weights resolve without synthesis.
 */
object AppFonts {
    /** Inter — non-RTL, weights 400/500/600/700/800. */
    @Composable
    fun inter(): FontFamily = FontFamily(
        Font(Res.font.inter_regular, FontWeight.Normal),
        Font(Res.font.inter_medium, FontWeight.Medium),
        Font(Res.font.inter_semibold, FontWeight.SemiBold),
        Font(Res.font.inter_bold, FontWeight.Bold),
        Font(Res.font.inter_extrabold, FontWeight.ExtraBold),
    )

    /** Cairo — RTL, weights 400/500/600/700/800 (regular/medium/semibold/bold/bold). */
    @Composable
    fun cairo(): FontFamily = FontFamily(
        Font(Res.font.cairo_regular, FontWeight.Normal),
        Font(Res.font.cairo_medium, FontWeight.Medium),
        Font(Res.font.cairo_semibold, FontWeight.SemiBold),
        Font(Res.font.cairo_bold, FontWeight.Bold),
        Font(Res.font.cairo_bold, FontWeight.ExtraBold),
    )

    /**
     * The family to render text in: [inter] for non-RTL languages on a platform with a system
     * font fallback, [cairo] for RTL languages and for every language on a platform without
     * one (see [platformHasSystemFontFallback]). Call inside the app tree so [localLanguage]
     * is provided.
     */
    @Composable
    fun active(): FontFamily = if (!localLanguage.current.rtl && platformHasSystemFontFallback) inter() else cairo()
}
