/*
 * Decides when a "scroll for more" hint should appear, and draws it as a fading dark pill.
 * rememberScrollHintVisible combines three conditions: a fixed startup delay, a latch that stays
 * set once the caller's scrolled check has returned true, and a viewport test. The caller passes
 * the resulting Boolean to ScrollHint, which fades the pill in or out.
 */
package com.example.valvirix.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import com.example.valvirix.platformIsWeb
import com.example.valvirix.ui.LocalIsTv
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import valvirix.shared.generated.resources.Res
import valvirix.shared.generated.resources.content_desc_scroll_for_more
import valvirix.shared.generated.resources.hint_scroll_for_more

/**
 * Milliseconds after first composition before the hint may show.
 */
private const val SCROLL_HINT_DELAY_MS = 5000L

@Composable
fun rememberScrollHintVisible(
    heroLeads: Boolean,
    scrolled: () -> Boolean,
): Boolean {
    // Set once the delay finishes, and stays true while this composable is in the composition.
    var waited by remember { mutableStateOf(false) }
    var everScrolled by remember { mutableStateOf(false) }
    // Keyed on Unit, so the delay runs only once per entry into the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        delay(SCROLL_HINT_DELAY_MS)
        waited = true
    }
    // derivedStateOf triggers recomposition only when the Boolean result of scrolled changes, not
    // on every scroll offset. Keying on scrolled rebuilds it when a new lambda is passed.
    val hasScrolled by remember(scrolled) { derivedStateOf(scrolled) }
    // Once set, this latch keeps the hint hidden even if scrolled later returns false, for example
    // after scrolling back to the top.
    if (hasScrolled && !everScrolled) everScrolled = true
    // containerSize is in pixels, and dividing by density converts it to dp. Because both sides
    // use the same density, the landscape comparison below depends only on the pixel ratio.
    val screenHDp = (LocalWindowInfo.current.containerSize.height / LocalDensity.current.density).dp
    val screenWDp = (LocalWindowInfo.current.containerSize.width / LocalDensity.current.density).dp
    // The hint only applies when a leading hero fills the viewport (TV or a
    // landscape window), and never on web.
    val heroFillsViewport = heroLeads && (LocalIsTv.current || screenWDp > screenHDp) && !platformIsWeb
    return waited && !everScrolled && heroFillsViewport
}

@Composable
fun ScrollHint(
    visible: Boolean,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // RoundedCornerShape(50) is a 50 percent corner radius, which gives fully rounded pill
        // ends.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(Color.Black.copy(alpha = 0.6f))
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = stringResource(Res.string.content_desc_scroll_for_more),
                tint = Color.White,
                modifier = Modifier.padding(end = 6.dp),
            )
            Text(
                stringResource(Res.string.hint_scroll_for_more),
                style = MaterialTheme.typography.labelSmall,
                color = Color.White,
            )
        }
    }
}
