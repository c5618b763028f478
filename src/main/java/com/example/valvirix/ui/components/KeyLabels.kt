package com.example.valvirix.ui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.min

/**
 * The keyboard's label sizes, scaled to its current row height.
 *
 * Each size is capped at a fraction of the key's height rather than read as a fixed size.
 */
internal class KeyLabels internal constructor(keyHeightDp: Float, density: Density) {
    /**
     * Returns the smaller of max and fraction × key height in sp. For example, a 30dp key with
     * 0.60 gives 18dp, which is 18sp at font scale 1, so it stays under 22sp.
     */
    private val fit: (TextUnit, Float) -> TextUnit = { max, keyHeightFraction ->
        min(max.value, with(density) { (keyHeightDp * keyHeightFraction).dp.toSp().value }).sp
    }

    val letter: TextUnit = fit(22.sp, 0.60f)
    val digit: TextUnit = fit(20.sp, 0.56f)
    val action: TextUnit = fit(16.sp, 0.50f)
    val latinToggle: TextUnit = fit(17.sp, 0.52f)
}
