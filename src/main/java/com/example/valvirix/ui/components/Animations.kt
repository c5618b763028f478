package com.example.valvirix.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin

// ---------------------------------------------------------------------------------------------
// Shared motion building blocks:
//   AppLoading() - loading spinner: an arc sweeping over a ring track around a paw pad whose
//            toe beans swell in turn and whose cut-out triangle pulses in opacity
//   Modifier.entrance(index) - staggered pop-in (rise, fade and scale on a spring)
//   Modifier.shimmer() - skeleton highlight sweep
//   EmptyStateCat(text) - floating logo badge above a message
// ---------------------------------------------------------------------------------------------

// --- Pad-cut-out brand mark ----------------------------------------------------------------
// One vector paw: four toe beans, the main pad and a triangle cut out of the pad. `scale` is
// the fraction of the smaller side of the draw area the mark spans. Each bean's radius is
// multiplied by its entry in `beanScales` (missing entries count as 1). The triangle is drawn
// in `cutoutColor` at `triangleAlpha`.

private class Bean(val cx: Float, val cy: Float, val r: Float)
private val BEANS = listOf(Bean(0.200f, 0.395f, 0.115f), Bean(0.385f, 0.220f, 0.128f), Bean(0.615f, 0.220f, 0.128f), Bean(0.800f, 0.395f, 0.115f))

private fun padPath(px: (Float) -> Float, py: (Float) -> Float) = Path().apply {
    moveTo(px(0.50f), py(0.50f))
    cubicTo(px(0.67f), py(0.50f), px(0.82f), py(0.585f), px(0.82f), py(0.710f))
    cubicTo(px(0.82f), py(0.850f), px(0.68f), py(0.950f), px(0.50f), py(0.950f))
    cubicTo(px(0.32f), py(0.950f), px(0.18f), py(0.850f), px(0.18f), py(0.710f))
    cubicTo(px(0.18f), py(0.585f), px(0.33f), py(0.500f), px(0.50f), py(0.500f))
    close()
}

private fun playPath(px: (Float) -> Float, py: (Float) -> Float) = Path().apply {
    moveTo(px(0.450f), py(0.620f)); lineTo(px(0.450f), py(0.835f)); lineTo(px(0.650f), py(0.7275f)); close()
}

fun DrawScope.drawStreameowPaw(
    scale: Float,
    beanScales: List<Float>,
    padBrush: Brush,
    cutoutColor: Color,
    triangleAlpha: Float = 1f,
) {
    // Unit coordinates are mapped around 0.5, so the mark stays centred in any aspect ratio. For
    // example, with s = 100 and scale = 0.62, x = 0.2 lands 18.6 px left of centre.
    val s = min(size.width, size.height)
    val ox = size.width / 2f
    val oy = size.height / 2f
    val px: (Float) -> Float = { ox + (it - 0.5f) * scale * s }
    val py: (Float) -> Float = { oy + (it - 0.5f) * scale * s }
    val pr: (Float) -> Float = { it * scale * s }
    // Toe beans, each centred on its spot with its radius scaled by its beanScales entry.
    BEANS.forEachIndexed { k, b ->
        val scl = if (k < beanScales.size) beanScales[k] else 1f
        val r = pr(b.r * scl)
        drawOval(padBrush, Offset(px(b.cx) - r, py(b.cy) - r), Size(r * 2f, r * 2f))
    }
    // The pad is drawn after the beans, and the triangle after the pad, so that each layer covers
    // the one before it.
    drawPath(padPath(px, py), padBrush)
    drawPath(
        playPath(px, py),
        cutoutColor,
        triangleAlpha,
    )
}

// --- Loading spinner ------------------------------------------------------------------------

@Composable
fun CatPawPlayLoading(
    modifier: Modifier = Modifier,
    accent: Color,
    accent2: Color,
    cutoutColor: Color,
    ringTrack: Color,
) {
    val infinite = rememberInfiniteTransition(label = "catLoading")
    // One shared clock running 0..4 every 1600 ms: it passes each of the four toes once per
    // cycle, and the arc makes one full turn per cycle.
    val t by infinite.animateFloat(0f, 4f, infiniteRepeatable(tween(1600, easing = LinearEasing)), label = "pawClock")
    val padBrush = Brush.linearGradient(listOf(accent, accent2))
    // Per toe: radius scale rests at 0.70 and rises smoothly to 1.04 as the clock (wrapping
    // around 4) passes the toe's index.
    val beanScales = List(4) { k ->
        val d = abs(t - k).let { min(it, 4f - it) }
        // This is the wrapped distance to the clock, turned into a 0..1 bump that is nonzero only
        // within one unit of the toe.
        val b = if (d < 1f) 1f - d else 0f
        // Smoothstep eases the bump. At t = 3.5 for toe 0, d = 0.5 and w = 0.5, so the scale is
        // 0.87.
        val w = b * b * (3f - 2f * b)
        0.70f + 0.34f * w
    }
    // Triangle opacity follows one sine period per cycle, between 0.62 and 1.
    val triAlpha = 0.62f + 0.38f * (0.5f + 0.5f * sin(t / 4f * 2f * Math.PI.toFloat()))
    // The arc start angle in degrees. For example, t = 2 gives 180.
    val spin = t / 4f * 360f
    Canvas(modifier) {
        val s = min(size.width, size.height)
        val stroke = s * 0.045f
        // Half the stroke width keeps the round-capped ring inside the square, and a further 2% of
        // s leaves a margin.
        val pad = stroke / 2f + s * 0.02f
        // This is the top-left corner of the ring's bounds, offset so the square of side s is
        // centred in a non-square area.
        val rect = Offset((size.width - s) / 2f + pad, (size.height - s) / 2f + pad)
        val arcSize = Size(s - pad * 2f, s - pad * 2f)
        // The full track is drawn first so the moving quarter arc sits on top of it.
        drawArc(ringTrack, 0f, 360f, false, rect, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
        val sweep = Brush.sweepGradient(listOf(accent2, accent))
        drawArc(sweep, spin, 90f, false, rect, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
        // At 0.62 of s, the paw fits inside the ring.
        drawStreameowPaw(0.62f, beanScales, padBrush, cutoutColor, triAlpha)
    }
}

// The app's loading indicator: the paw spinner at the given size in the theme colors.
@Composable
fun AppLoading(modifier: Modifier = Modifier, size: Dp = 56.dp) = CatPawPlayLoading(
    modifier = modifier.size(size),
    accent = Tokens.accent,
    accent2 = Tokens.accent2,
    cutoutColor = Tokens.bg0,
    ringTrack = Tokens.accentSoft,
)

// Remembered set of indices whose entrance has already played; pass it to Modifier.entrance
// so items that come back show up settled instead of animating again.
@Composable
fun <T> rememberEntranceSeen(): MutableSet<T> = remember { mutableSetOf() }

// Staggered reveal: items rise from below while fading in and scaling up on a spring.
// `seen` makes the animation once-per-index (already seen items show settled instantly);
// without a seen set the animation replays each time the call site's composition enters.
@Composable
fun Modifier.entrance(
    index: Int = 0,
    seen: MutableSet<Int>? = null,
    staggerMs: Int = 45,
    maxStaggerMs: Int = 340,
    riseDp: Dp = 22.dp,
    startScale: Float = 0.88f,
): Modifier {
    // This is read on every composition, but `fraction` only takes its start value from the first
    // one.
    val cached = seen?.contains(index) == true
    val fraction = remember { Animatable(if (cached) 1f else 0f) }
    val density = LocalDensity.current
    val riseDensityPx = with(density) { riseDp.toPx() }
    // Keyed on Unit, this runs once each time the call enters composition. Later changes to
    // `index` or `seen` don't restart it.
    LaunchedEffect(Unit) {
        if (cached) return@LaunchedEffect
        // The index is marked before the delay, so an item that leaves during the delay comes back
        // settled.
        seen?.add(index)
        // For example, index 3 waits 135 ms, while index 8 would wait 360 ms and is capped to 340.
        delay((index * staggerMs).coerceAtMost(maxStaggerMs).toLong())
        // A damping ratio below 1 overshoots past 1, so the scale briefly exceeds 1 and the rise
        // dips above the resting spot.
        fraction.animateTo(1f, spring(dampingRatio = 0.66f, stiffness = 400f))
    }
    // The value is read inside the layer block, so the animation updates the layer without
    // recomposing.
    return graphicsLayer {
        val t = fraction.value
        // The clamp absorbs the spring overshoot above 1.
        alpha = t.coerceIn(0f, 1f)
        translationY = (1f - t) * riseDensityPx
        scaleX = startScale + (1f - startScale) * t
        scaleY = startScale + (1f - startScale) * t
    }
}

// Skeleton sweep: a soft highlight travels across the surface every loop.
@Composable
fun Modifier.shimmer(baseColor: Color = Tokens.bg2, durationMs: Int = 1150): Modifier {
    val infinite = rememberInfiniteTransition(label = "shimmer")
    val progress by infinite.animateFloat(
        0f,
        1f,
        infiniteRepeatable(tween(durationMs, easing = LinearEasing)),
        label = "shimmerSweep",
    )
    // The highlight is the base colour moved 16% toward white.
    val highlight = lerp(baseColor, Color.White, 0.16f)
    return drawBehind {
        // For example, at width 100 the band is 140. The gradient's start runs from -140 to 240,
        // so the highlight is fully off-surface at both ends and the loop has no visible jump.
        val band = size.width * 1.4f
        val start = -band + (size.width + 2f * band) * progress
        drawRect(
            brush = Brush.linearGradient(
                listOf(baseColor, highlight, baseColor),
                start = Offset(start, 0f),
                end = Offset(start + band, size.height),
            ),
        )
    }
}

@Composable
fun EmptyStateCat(message: String, modifier: Modifier = Modifier) {
    val infinite = rememberInfiniteTransition(label = "emptyCat")
    // Start and target are both 0, and the keyframes supply the motion between them. Because the
    // first and last frames match, the repeat is seamless.
    val floatY by infinite.animateFloat(
        0f,
        0f,
        infiniteRepeatable(
            keyframes {
                // This is one cycle with a high bounce of 16 px and a smaller bounce of 7 px.
                durationMillis = 1900
                0f at 0
                -16f at 475
                0f at 950
                -7f at 1330
                0f at 1900
            },
        ),
        label = "catY",
    )
    val tilt by infinite.animateFloat(
        0f,
        0f,
        infiniteRepeatable(
            keyframes {
                // It uses the same 1900 ms length and timestamps as floatY, so each tilt peak
                // lines up with a bounce phase.
                durationMillis = 1900
                -4f at 0
                4f at 475
                -2f at 950
                2f at 1330
                -4f at 1900
            },
        ),
        label = "catRot",
    )
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandLogoBadge(
            size = 92.dp,
            corner = 24.dp,
            modifier = Modifier.graphicsLayer {
                translationY = floatY
                rotationZ = tilt
            },
        )
        Text(
            text = message,
            color = Tokens.text2,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
    }
}
