package com.example.valvirix.ui.screens

// Theme options, accent colour list, app icon choices, text size options and the
// numeric steps used by the colour controls.
private val THEMES = listOf(
    ThemeOpt("Midnight Lime", 0xFF0E1014, 0xFF232833, 0xFFC6FF3D),
    ThemeOpt("OLED Black",    0xFF070708, 0xFF26262B, 0xFFC6FF3D),
    ThemeOpt("Grey",          0xFF24282F, 0xFF424955, 0xFFC6FF3D),
    ThemeOpt("Ocean Blue",    0xFF0C121C, 0xFF243044, 0xFF38BDF8),
    ThemeOpt("Daylight",      0xFFFFFFFF, 0xFFD5DAE2, 0xFF5BA800),
)
private val ACCENTS = listOf(
    0xFFC6FF3D, 0xFF28C76F, 0xFF2DD4BF, 0xFF38BDF8, 0xFF4361EE,
    0xFF8B5CF6, 0xFFD6409F, 0xFFFF6B9D, 0xFFFF4D6D, 0xFFFF922B, 0xFFFFD166,
)
/**
 * Adding or removing a preset accent moves this index, so the custom slot always sits after the
 * last preset.
 */
private val CUSTOM_ACCENT_INDEX = ACCENTS.size // index just past the preset accents
private val APP_ICONS = listOf(
    "default" to 0xFFC6FF3D, "green" to 0xFF22C55E, "blue" to 0xFF38BDF8,
    "purple" to 0xFFA855F7, "red" to 0xFFF43F5E, "orange" to 0xFFF97316,
)
/**
 * "100%" is at index 3, with three smaller and five larger options.
 */
private val SIZES = listOf("70%", "80%", "90%", "100%", "110%", "120%", "130%", "140%", "150%")

// Colour picker constants. Hue in degrees; saturation/value as fractions.
private const val HUE_STEP = 15f     // hue increment
/**
 * Saturation covers 0 to 1 in 20 steps; value covers MIN_V to 1 in 16 steps.
 */
private const val SV_STEP = 0.05f    // saturation/value increment
private const val MIN_V = 0.20f      // lowest allowed value
