package com.example.valvirix.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Design system colour tokens.
 *
 * Dark layered surfaces (bg0 to bg3), text shades (text0 to text3) and a lime primary accent.
 *
 * IMPORTANT: the named colours (bg0..bg3, line, text0..text3, accent, accent2, ...) are
 * MUTABLE Compose state, swapped at runtime by applyTheme() / applyAccent(). Screens that
 * read `Tokens.X` recompose with the new colours when they change, so no plumbing through
 * composition is needed.
 */
object Tokens {
    // If the palette defines its own accent, applyTheme pushes it; null leaves the current accent.
    private class Palette(
        val bg0: Long, val bg1: Long, val bg2: Long, val bg3: Long, val line: Long,
        val text0: Long, val text1: Long, val text2: Long, val text3: Long,
        val white: Long, val accent: Long? = null, val accent2: Long? = null,
        val isLight: Boolean = false   // light surface: swap the white material for a dark one
    )
    // Palettes selectable by index in applyTheme(). Only 3 and 4 carry their own accents.
    private val palettes = listOf(
        // 0 default dark
        Palette(0xFF07080A, 0xFF0E1014, 0xFF14171D, 0xFF1B1F27, 0xFF232833, 0xFFFFFFFF, 0xFFC9CFD9, 0xFF7C8493, 0xFF4A5160, 0xFFFFFFFF),
        // 1 pure black
        Palette(0xFF000000, 0xFF070708, 0xFF0F0F12, 0xFF17171C, 0xFF26262B, 0xFFFFFFFF, 0xFFC9CFD9, 0xFF7C8493, 0xFF4A5160, 0xFFFFFFFF),

        // 2 grey slate
        Palette(0xFF15181D, 0xFF24282F, 0xFF2C313A, 0xFF373D48, 0xFF424955, 0xFFFFFFFF,
                0xFFD2D7DE, 0xFF9AA1AD, 0xFF6B7280, 0xFFFFFFFF),
        // 3 deep blue with sky-blue accent
        Palette(0xFF070C14, 0xFF0C121C, 0xFF121A28, 0xFF1A2436, 0xFF243044, 0xFFFFFFFF,
                0xFFC7D2E0, 0xFF8595AB, 0xFF55617A, 0xFFFFFFFF, accent = 0xFF38BDF8, accent2 = 0xFF0EA5E9),
        // 4 light surfaces, green accent, near-black text (LIGHT theme)
        Palette(0xFFF6F8FB, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFEAEEF3, 0xFFD5DAE2, 0xFF0E1014,
                0xFF2B2F36, 0xFF5A616C, 0xFF9199A5, 0xFF11151B, accent = 0xFF5BA800, accent2 = 0xFF4C8F00, isLight = true)
    )
    // (applyTheme below derives the translucent material for light/dark - see applyMaterials.)

    /** Light themes invert the translucent glass material (dark veil instead of white highlight). */
    private fun applyMaterials(light: Boolean) {
        // Dark glass = white veil at low alpha; light glass = dark veil
        materialFill = if (light) Color(0x0F000000) else Color(0x14FFFFFF)        // ~6% / ~8%
        /**
         * Light is about 12% black and dark is about 14% white.
         */
        materialFillStrong = if (light) Color(0x1F000000) else Color(0x24FFFFFF)
        /**
         * Light is about 10% black and dark is about 12% white.
         */
        materialLine = if (light) Color(0x1A000000) else Color(0x1FFFFFFF)
        // Scrims stay dark on every theme
        scrimStrong = Color(0xB3000000)
        scrimPlate = Color(0x99000000)
    }

    /** Swap the global palette (index into palettes); an out-of-range index falls back to palette 0. */
    fun applyTheme(index: Int) {
        // getOrElse also catches negative indices, so applyTheme(-1) and applyTheme(7) both load
        // palette 0.
        val p = palettes.getOrElse(index) { palettes[0] }
        bg0 = Color(p.bg0); bg1 = Color(p.bg1); bg2 = Color(p.bg2); bg3 = Color(p.bg3)
        line = Color(p.line)
        text0 = Color(p.text0); text1 = Color(p.text1); text2 = Color(p.text2); text3 = Color(p.text3)
        white = Color(p.white)
        // Set from the palette on every call, so switching to a dark palette resets it to false.
        isLight = p.isLight
        // Focus ring: the theme's own white on light themes, plain white on dark ones
        focusRing = if (p.isLight) Color(p.white) else Color(0xFFFFFFFF)
        // This also reassigns both scrims, to the same dark values on every palette.
        applyMaterials(p.isLight)
        // Palettes that carry an accent push it through applyAccent so accent, accent2, soft and glow
        // recolour together. Palettes without one (accent=null) leave the current accent untouched.
        p.accent?.let { applyAccent(it) }
        p.accent2?.let { accent2 = Color(it) }
    }

    /**
     * These startup values equal palette 0, so the screen looks the same before any applyTheme
     * call.
     */
    var bg0 by mutableStateOf(Color(0xFF07080A))       // app backdrop, deepest surface
    var bg1 by mutableStateOf(Color(0xFF0E1014))
    var bg2 by mutableStateOf(Color(0xFF14171D))
    var bg3 by mutableStateOf(Color(0xFF1B1F27))
    var line by mutableStateOf(Color(0xFF232833))      // hairline border
    var text0 by mutableStateOf(Color(0xFFFFFFFF))     // primary text
    var text1 by mutableStateOf(Color(0xFFC9CFD9))     // secondary
    var text2 by mutableStateOf(Color(0xFF7C8493))     // tertiary
    var text3 by mutableStateOf(Color(0xFF4A5160))     // disabled
    /**
     * Lime is only the startup accent and no palette restores it. After palette 3 or 4, switching
     * back to 0–2 keeps that palette's accent until applyAccent is called again.
     */
    var accent by mutableStateOf(Color(0xFFC6FF3D))    // lime primary accent
    var accent2 by mutableStateOf(Color(0xFFA8E022))   // deeper accent variant
    var accentSoft by mutableStateOf(Color(0x1FC6FF3D)) // accent @ ~12%
    var accentGlow by mutableStateOf(Color(0x73C6FF3D)) // accent @ ~45%
    // dark ink for text drawn on the accent
    val accentInk = Color(0xFF10160A)
    /**
     * Soft fills use their own alphas: 0x33 is about 20%, and 0x1F is about 12%.
     */
    val danger = Color(0xFFFF4D6D); val dangerSoft = Color(0x33FF4D6D)
    val info = Color(0xFF4CC9F0); val infoSoft = Color(0x1F4CC9F0)
    // State tokens: warning (amber) and success (green), each with a soft fill.
    val warning = Color(0xFFFFB703); val warningSoft = Color(0x1FFFB703)
    /**
     * 0x21 is about 13%, slightly above the other soft fills.
     */
    val ok = Color(0xFF28C76F); val okSoft = Color(0x2128C76F)
    val gold = Color(0xFFFFD166)
    // Theme "white": pure white on dark palettes, near-black on the light palette
    var white by mutableStateOf(Color(0xFFFFFFFF))

    // GLASS MATERIAL
    //   fill       = translucent veil, ~8% white on dark themes
    //   fillStrong = a touch more opaque
    //   line       = hairline at ~12%
    //   scrim      = heavy veils for overlays
    // MUTABLE: swapped by applyTheme() through applyMaterials(). Dark translucent material by default.
    var materialFill by mutableStateOf(Color(0x14FFFFFF))
    /**
     * The startup material values equal applyMaterials(false).
     */
    var materialFillStrong by mutableStateOf(Color(0x24FFFFFF))
    var materialLine by mutableStateOf(Color(0x1FFFFFFF))
    var scrimStrong by mutableStateOf(Color(0xB3000000))      // 70% veil
    var scrimPlate by mutableStateOf(Color(0x99000000))       // 60% plate
    // Focus ring colour. Default white; applyTheme sets it to the light palette's own white
    // (a dark ring) on light themes and back to white on dark ones.
    var focusRing by mutableStateOf(Color(0xFFFFFFFF))
    // Palette is dark by default; light-surface palettes flip this true.
    var isLight by mutableStateOf(false)

    // Swap ONLY the accent family from a chosen colour, DERIVING the rest (solid accent, a ~12%
    // soft wash, a ~45% glow). Because the fields are MUTABLE Compose state, writing them
    // recomposes every screen that reads Tokens.accent*.
    fun applyAccent(color: Long) {
        // Color(Long) reads 0xAARRGGBB, so accent keeps the caller's alpha, while accent2 below is
        // forced opaque.
        val c = Color(color)
        accent = c
        // accent2: the same hue with RGB scaled to 82%, opaque
        accent2 = Color(
            red = c.red * 0.82f,
            green = c.green * 0.82f,
            blue = c.blue * 0.82f,
            alpha = 1f,
        )
        // soft wash + glow are the accent's own RGB at low alpha
        accentSoft = c.copy(alpha = 0.12f)
        // copy replaces the alpha rather than multiplying it. For 0xFFC6FF3D, 0.12 × 255 ≈ 0x1F
        // and 0.45 × 255 ≈ 0x73, matching the startup accentSoft and accentGlow. The 82% scaling
        // gives about 0xFFA2D132, not the startup 0xFFA8E022.
        accentGlow = c.copy(alpha = 0.45f)
    }
}
