/*
 * Renders a looping horizontal carousel of featured slides and the hero card shown for each slide.
 * FeaturedSlider works out the card size from platform, orientation and the compact and tall
 * flags, and maps a large virtual page range back onto the slide list. It advances a page every
 * six seconds while nothing inside has focus, and scales and fades each page by its distance from
 * the resting position. FeaturedHero picks one of two layouts. The wide layout has a blurred
 * poster, an optional backdrop accepted only once it loads as landscape art, and a poster-and-text
 * row; the other layout has cropped art under top and bottom scrims. Both layouts end in
 * HeroActions, which hands the caller's FocusRequester to the first button it shows. heroDrift is
 * a reusable modifier that zooms a layer and moves it slowly around a diamond path.
 */
package com.example.valvirix.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import androidx.compose.ui.zIndex

import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest

import com.example.valvirix.i18n.tr
import com.example.valvirix.platformIsDesktop
import com.example.valvirix.platformIsWeb
import com.example.valvirix.platform.platformImageUrl
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.LocalIsTv
import com.example.valvirix.ui.theme.Tokens

import kotlinx.coroutines.delay

import kotlin.math.abs

/** Poster card aspect (width / height). */
private const val POSTER_ASPECT = 0.64f

/** Default scale of [heroDrift], leaving room for the image to drift without showing its edges. */
const val HeroOverscan = 1.16f

/** Decode size (px) of the blurred poster behind the wide hero. */
private const val HERO_BLUR_SOURCE_PX = 192

/**
 * Composes the carousel for the given slides; every page is a FeaturedHero driven by the same
 * pagerState, and that state's position also feeds each page's scale, alpha and focus binding.
 */
@Composable
fun FeaturedSlider(
    slides: List<FeaturedSlide>,
    modifier: Modifier = Modifier,
    /** On compact layouts, use the poster card sized against the available height. */
    tall: Boolean = false,
    /** Extra top inset for the hero content. */
    topInset: Dp = 0.dp,
    /** Focus target for the first action of the centered hero. */
    firstActionFocus: FocusRequester? = null,
) {
    // An empty list renders nothing; this also keeps the `page % realCount` lookup further down
    // from dividing by zero.
    if (slides.isEmpty()) return
    val realCount = slides.size
    // With a single slide there is one page, no wrap-around and no auto-advance loop.
    val looping = realCount > 1
    // Loop around: pad the virtual page count and start in the middle window so you can keep
    // swiping in either direction indefinitely. Each slide maps back via `page % realCount`.
    val virtualCount = if (looping) realCount * 1000 else 1
    // Example: with 4 slides the pager has 4000 pages and starts on page 2001, and 2001 % 4 = 1,
    // so the second slide is centered first with roughly 2000 pages available on each side.
    val pagerState = rememberPagerState(initialPage = if (looping) realCount * 500 + 1 else 0) { virtualCount }

    // Auto-advance every 6 s while nothing inside the carousel has focus.
    var carouselFocused by remember { mutableStateOf(false) }
    // Both keys restart the effect. Gaining focus cancels the loop even in the middle of its
    // delay, and losing focus starts a fresh 6 s wait.
    LaunchedEffect(looping, carouselFocused) {
        while (looping && !carouselFocused) {
            delay(6_000)
            // The scroll sits inside runCatching, so an interrupted or failed scroll does not end
            // the loop; the loop only stops when the effect is cancelled.
            runCatching { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
        }
    }

    val compact = LocalIsCompact.current
    val isTv = LocalIsTv.current

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // containerSize is in pixels, so it is converted to Dp with the current density before it
        // is compared against the Dp constraints below.
        val wDp = LocalWindowInfo.current.containerSize
        val screenW = with(LocalDensity.current) { wDp.width.toDp() }
        val screenH = with(LocalDensity.current) { wDp.height.toDp() }
        // Landscape when the window is wider than tall.
        val landscape = screenW > screenH

        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val webHero = platformIsWeb
            val webH = 300.dp
            // On web the desktop or TV band is a fixed 420 dp tall; elsewhere it takes the whole
            // window height.
            val tvH = if (webHero) 420.dp else screenH
            val cardW: Dp
            val cardH: Dp
            // Branch order matters: desktop and TV win over orientation, landscape wins over
            // compact, and `compact && tall` has to be tested before plain compact.
            when {
                // Desktop and TV: a full-width band.
                platformIsDesktop || isTv -> {
                    cardW = maxWidth
                    cardH = tvH
                }
                landscape -> {
                    cardW = maxWidth
                    cardH = if (webHero) webH else screenH
                }
                compact && tall -> {
                    // Portrait poster card; shrinks to keep its aspect when it would be taller than the cap.
                    val base = maxWidth * 0.92f
                    // Worked example off web: maxWidth 400 dp and screenH 800 dp give base 368 and
                    // ph 575. The cap is min(560, 656) = 560, so the card becomes 560 × 358.4 dp
                    // and keeps the 0.64 aspect.
                    val artH = minOf(if (webHero) 520.dp else 560.dp, screenH * 0.82f) + topInset
                    var ph = base / POSTER_ASPECT
                    var pw = base
                    if (ph > artH) {
                        ph = artH
                        pw = ph * POSTER_ASPECT
                    }
                    cardW = pw
                    cardH = ph
                }
                compact -> {
                    // Example: maxWidth 360 dp gives a 295.2 × 461.25 dp card.
                    cardW = maxWidth * 0.82f
                    cardH = cardW / POSTER_ASPECT
                }
                else -> {
                    // Fixed-width poster card.
                    val s = 270.dp
                    cardW = s
                    // The resulting card is 270 × 421.875 dp.
                    cardH = s / POSTER_ASPECT
                }
            }

            // Poster cards have a ratio of 0.64, so only the band branches can be wide. Example:
            // an 800 × 360 dp landscape band has a ratio of about 2.2 and gets the backdrop
            // layout.
            val wide = cardW / cardH > 1.2f
            // Card spans the full width: no neighbours peek in.
            val fullBleed = cardW >= maxWidth
            // Inset cards in a centered pager: the next card peeks from each edge. Full-bleed art
            // has no peek (no gap), so its contentPadding is zero.
            val sideInset = if (fullBleed) 0.dp else (((maxWidth - cardW) / 2).coerceAtLeast(12.dp))

            // Each page has a fixed width of cardW, and the horizontal padding centers the resting
            // page. hasFocus is true whenever any descendant is focused, and that value feeds the
            // auto-advance key.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.height(cardH).onFocusChanged { carouselFocused = it.hasFocus },
                contentPadding = PaddingValues(horizontal = sideInset),
                pageSize = PageSize.Fixed(cardW),
                pageSpacing = 0.dp,
            ) { page ->
                val s = slides[page % realCount]
                // The offset is 0 for the resting page and grows by 1 per page away from it.
                // Example: currentPage 10, page 11 and fraction 0.3 give -0.7.
                val pageOffset = (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction
                // Clamping to 1 puts a floor under the scale and alpha below, at 0.72 and 0.5, for
                // pages two or more away.
                val dist = kotlin.math.min(1f, abs(pageOffset))
                // A "0.0" rating, a "0" year and blank fields are dropped, and the rest are
                // joined, for example "★ 7.5  ·  2021". When nothing remains the line is null and
                // the meta text is skipped.
                val metaLine = listOfNotNull(
                    s.rating.takeIf { it.isNotBlank() && it != "0.0" }?.let { "★ $it" },
                    s.year?.takeIf { it.isNotBlank() && it != "0" },
                    s.categoryName?.takeIf { it.isNotBlank() },
                ).joinToString("  ·  ").ifEmpty { null }
                // Only the resting (center) card exposes the hero's D-pad FocusRequester — peeking
                // neighbours would otherwise all bind the same button.
                val slideFocus = firstActionFocus.takeIf { page == pagerState.currentPage }
                // backdropUrl is only passed in the wide layout, so poster cards never load
                // backdrop art.
                FeaturedHero(
                    title = s.title,
                    imageUrl = s.imageUrl,
                    subtitle = s.subtitle,
                    onClick = s.onClick,
                    modifier = Modifier.fillMaxSize()
                        .zIndex(-abs(pageOffset)) // center card always draws on top
                        .graphicsLayer {
                            // Full-bleed pages have no neighbours peeking in, so they skip the
                            // scale and shift; alpha still fades them while they are being swiped.
                            if (!fullBleed) {
                                // Shrink the neighbours and push them out toward the peeks.
                                val sc = lerp(0.72f, 1f, 1f - dist)
                                scaleX = sc; scaleY = sc
                                // The shift has the sign of pageOffset. A page one to the right of
                                // current (offset -1) moves left by 0.34 of its own width, and a
                                // page to the left moves right.
                                translationX = pageOffset * size.width * 0.34f
                            }
                            // Example: dist 0 gives full opacity, dist 0.5 gives 0.75 and dist 1
                            // gives 0.5.
                            alpha = lerp(0.5f, 1f, 1f - dist)
                        },
                    backdropUrl = if (wide) s.backdropUrl else null,
                    metaLine = metaLine,
                    isFavorite = s.isFavorite,
                    onToggleFavorite = s.onToggleFavorite,
                    onDetails = s.onDetails,
                    firstActionFocus = slideFocus,
                    wide = wide,
                    contentTopInset = topInset,
                    // Full-bleed → square edges; inset cards keep rounded corners.
                    squareCorners = fullBleed,
                )
            }
        }
    }
}

/**
 * Draws one slide and picks the wide backdrop layout or the full-bleed art layout from the `wide`
 * flag; both layouts put HeroActions under the text.
 */
@Composable
private fun FeaturedHero(
    title: String,
    imageUrl: String?,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backdropUrl: String? = null,
    metaLine: String? = null,
    isFavorite: Boolean = false,
    onToggleFavorite: (() -> Unit)? = null,
    onDetails: (() -> Unit)? = null,
    firstActionFocus: FocusRequester? = null,
    /** Landscape layout: backdrop art behind a row of poster and text. */
    wide: Boolean = false,
    /** Extra top inset for the hero content. */
    contentTopInset: Dp = 0.dp,
    /** Square corners instead of the 18 dp rounding. */
    squareCorners: Boolean = false,
) {
    // Clipping to this shape below also cuts the blur, backdrop and scrim layers to the card's
    // corners.
    val heroShape = RoundedCornerShape(if (squareCorners) 0.dp else 18.dp)
    // Tapping the card opens details, falling back to the main action.
    val detailTapTarget = onDetails ?: onClick
    // pointerInput is keyed on the tap target, so tap detection restarts with the new lambda when
    // onDetails or onClick changes.
    Box(
        modifier
            .fillMaxSize()
            .clip(heroShape)
            .background(Brush.linearGradient(listOf(Color(0xFF1A0A14), Color(0xFF14081A))))
            .pointerInput(detailTapTarget) { detectTapGestures(onTap = { detailTapTarget() }) },
    ) {
        // Both flags are keyed on backdropUrl, so a new URL starts unfailed and unloaded.
        var backdropFailed by remember(backdropUrl) { mutableStateOf(false) }
        var backdropLoaded by remember(backdropUrl) { mutableStateOf(false) }
        // After a failure the URL turns null, which removes the backdrop image and sends the fade
        // target back to 0.
        val effectiveBackdropUrl = backdropUrl?.takeIf { it.isNotBlank() && !backdropFailed }
        // The backdrop and its bottom scrim reach full strength only after the image has loaded
        // and passed the landscape check, fading in over 280 ms.
        val backdropArtvisibility by animateFloatAsState(
            if (effectiveBackdropUrl != null && backdropLoaded) 1f else 0f,
            animationSpec = tween(280),
            label = "heroBackdropFade",
        )

        // Blurred poster filling the card behind everything else.
        if (wide) {
            // The blurred layer decodes at 192 × 192 px whatever the card size, then blurs by 30
            // dp and crops to fill.
            if (!imageUrl.isNullOrBlank()) {
                val pc = LocalPlatformContext.current
                AsyncImage(
                    model = ImageRequest.Builder(pc).data(platformImageUrl(imageUrl)).size(HERO_BLUR_SOURCE_PX, HERO_BLUR_SOURCE_PX).build(),
                    contentDescription = null, contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize().blur(30.dp),
                )
            }
        }
        if (wide && effectiveBackdropUrl != null) {
            // The alpha lambda is read inside heroDrift's layer block, so the fade is applied on
            // the drifting, zoomed layer.
            AsyncImage(
                model = platformImageUrl(effectiveBackdropUrl), contentDescription = null, contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().heroDrift(alpha = { backdropArtvisibility }),
                onState = { state ->
                    if (state is AsyncImagePainter.State.Error) backdropFailed = true
                    else if (state is AsyncImagePainter.State.Success) {
                        // The intrinsic size of the loaded painter decides whether the art is
                        // accepted.
                        val intrinsicSize = state.painter.intrinsicSize
                        // An image that is not clearly landscape is not used as the backdrop.
                        if (intrinsicSize.isSpecified) {
                            // Example: a 1280 × 720 image passes (1280 ≥ 864), but a 600 × 900
                            // image fails and the backdrop is dropped.
                            if (intrinsicSize.width < intrinsicSize.height * 1.2f) backdropFailed = true else backdropLoaded = true
                        } else {
                            // When the painter reports no intrinsic size, the image is accepted
                            // without the aspect check.
                            backdropLoaded = true
                        }
                    }
                },
            )
        }
        if (wide) {
            // The dim layer goes from 0.45 black with no backdrop to 0.38 once the backdrop is
            // fully visible.
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = lerp(0.45f, 0.38f, backdropArtvisibility))))
            // A bottom scrim for title contrast, fading in with the backdrop.
            if (backdropArtvisibility > 0f) Box(Modifier.fillMaxSize().background(
                Brush.verticalGradient(0.35f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.75f * backdropArtvisibility)),
            ))
            // Poster on the left, title, meta and actions beside it.
            Row(
                Modifier.fillMaxSize()
                    .padding(start = 18.dp, end = 18.dp, top = 14.dp + contentTopInset, bottom = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The poster and its spacer are both skipped when there is no image URL, so the
                // text column then starts at the row padding.
                if (!imageUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = platformImageUrl(imageUrl), contentDescription = title, contentScale = ContentScale.Fit,
                        modifier = Modifier.align(Alignment.Top).padding(top = 6.dp)
                            .fillMaxHeight(0.86f).aspectRatio(0.66f).clip(RoundedCornerShape(12.dp)),
                    )
                    Spacer(Modifier.width(18.dp))
                }
                // weight(1f) gives the text column the width the poster leaves over, so long
                // titles ellipsize inside it.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
                    Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    if (!metaLine.isNullOrBlank()) {
                        Spacer(Modifier.height(4.dp))
                        HeroMeta(metaLine)
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(subtitle, color = Color.White.copy(alpha = 0.82f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(12.dp))
                    // Actions share the text column's left edge.
                    HeroActions(onClick, isFavorite, onToggleFavorite, onDetails = onDetails, firstActionFocus = firstActionFocus)
                }
            }
        } else {
            // Full-bleed art with scrims and centered text over it.
            if (!imageUrl.isNullOrBlank()) {
            // With Crop and TopCenter alignment, any overflow is cut from the bottom and sides and
            // the top of the art stays visible.
            AsyncImage(
                model = platformImageUrl(imageUrl),
                contentDescription = title, contentScale = ContentScale.Crop, alignment = Alignment.TopCenter,
                    modifier = Modifier.fillMaxSize(),
            )
            }
            // The top scrim goes from 0.55 black to transparent over the first 30% of the height.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0f to Color.Black.copy(alpha = 0.55f), 0.3f to Color.Transparent)))
            // The bottom scrim starts at 45% and reaches 0.9 black at the bottom edge, under the
            // text column.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.45f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.9f))))
            // The text block sits on the bottom edge, and its contents are centered across the
            // full width.
            Column(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black, maxLines = 2, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis)
                if (!metaLine.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    HeroMeta(metaLine)
                }
                Spacer(Modifier.height(4.dp))
                Text(subtitle, color = Color.White.copy(alpha = 0.82f), fontSize = 12.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(12.dp))
                // `centered = true` makes the action row fill the width and center its buttons
                // under the centered text.
                HeroActions(onClick, isFavorite, onToggleFavorite, centered = true, onDetails = onDetails, firstActionFocus = firstActionFocus)
            }
        }
    }
}

/** Single-line meta text (rating · year · category). */
@Composable
private fun HeroMeta(
    metaLine: String,
) {
    Text(
        metaLine, color = Color.White.copy(alpha = 0.88f), fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        maxLines = 1, overflow = TextOverflow.Ellipsis,
    )
}

/** The hero's action row: favorite (when available), details (TV only) and watch. */
@Composable
private fun HeroActions(onWatch: () -> Unit, isFavorite: Boolean, onToggleFavorite: (() -> Unit)?, centered: Boolean = false, onDetails: (() -> Unit)? = null, firstActionFocus: FocusRequester? = null) {
    // The 50 is a percentage, so the corners are rounded into a full pill.
    val pillShape = RoundedCornerShape(50)
    val glass = Color.Black.copy(alpha = 0.35f)
    val glassEdge = Color.White.copy(alpha = 0.35f)
    // The details button shows only on TV, and only when a details action exists.
    val showDetails = onDetails != null && LocalIsTv.current
    // The first action shown receives firstActionFocus.
    val firstActionIndex = when {
        // Example: with no favorite action off TV, the index is 2 and the watch button takes the
        // focus requester.
        onToggleFavorite != null -> 0
        showDetails -> 1
        else -> 2
    }
    // Only the button whose index matches gets the requester, so just one button in the row is
    // bound to it.
    fun lead(index: Int): Modifier = if (index == firstActionIndex && firstActionFocus != null) {
        Modifier.focusRequester(firstActionFocus)
    } else {
        Modifier
    }
    Row(
        modifier = if (centered) Modifier.fillMaxWidth() else Modifier,
        horizontalArrangement = if (centered) Arrangement.Center else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The favorite button and its trailing spacer appear only when a toggle action is passed
        // in.
        if (onToggleFavorite != null) {
            FocusSurface(pillShape, lead(0), 1.06f, 0.dp, 2.dp, onClick = onToggleFavorite) { _ ->
                Row(
                    Modifier.background(glass).border(1.dp, glassEdge, pillShape).padding(horizontal = 16.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A favorited item shows a filled heart in the danger token color; otherwise
                    // it shows a white outline.
                    val heartTint = if (isFavorite) Tokens.danger else Color.White
                    AppIcon(if (isFavorite) AppIconKind.Heart else AppIconKind.HeartOutline, tint = heartTint, size = 16.dp)
                    Spacer(Modifier.width(6.dp))
                    Text(tr("act_favorite"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(10.dp))
        }
        // The extra null check lets onDetails smart-cast to non-null for onClick, which
        // showDetails alone cannot do.
        if (onDetails != null && showDetails) {
            FocusSurface(pillShape, lead(1), 1.06f, 0.dp, 2.dp, onClick = onDetails) { _ ->
                Row(
                    Modifier.background(glass).border(1.dp, glassEdge, pillShape).padding(horizontal = 16.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppIcon(AppIconKind.Info, tint = Color.White, size = 16.dp)
                    Spacer(Modifier.width(6.dp))
                    Text(tr("ply_more_info"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(10.dp))
        }
        // The watch button is always shown. When no other button comes before it, it is the one
        // that receives firstActionFocus.
        FocusSurface(pillShape, lead(2), 1.06f, 0.dp, 2.dp, onClick = onWatch) { _ ->
            Row(
                Modifier.background(Brush.horizontalGradient(listOf(Tokens.accent, Tokens.accent2))).padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(AppIconKind.Play, tint = Color.Black, size = 16.dp)
                Spacer(Modifier.width(6.dp))
                Text(tr("act_watch_now"), color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

/**
 * Slow looping drift: the layer is scaled by [zoom] and translated by a fraction of its size
 * along two 40 s keyframe paths. [alpha] is applied separately to the layer.
 */
@Composable
fun Modifier.heroDrift(zoom: () -> Float = { HeroOverscan }, alpha: () -> Float = { 1f }): Modifier {
    // The transition runs for as long as the modifier stays in composition, and it drives both
    // drift axes.
    val drift = rememberInfiniteTransition(label = "hero-drift")
    // Horizontal path: out to -0.05 at 8 s, back at 16 s, out to +0.05 at 24 s, back at 32 s, then
    // still until 40 s.
    val driftX by drift.animateFloat(
        0f, 0f,
        animationSpec = infiniteRepeatable(
            keyframes {
                durationMillis = 40_000
                0f at 0
                -0.05f at 8_000
                0f at 16_000
                0.05f at 24_000
                0f at 32_000
                // Ending at 0, the same value as the start, means Restart does not jump when the
                // cycle repeats.
                0f at 40_000
            },
            repeatMode = RepeatMode.Restart,
        ),
        label = "driftX",
    )
    // Vertical path: still for 8 s, +0.05 at 16 s, back at 24 s, -0.05 at 32 s, back at 40 s.
    // Together with the horizontal path the centre traces a diamond, for example (-0.025, 0.025)
    // at 12 s.
    val driftY by drift.animateFloat(
        0f, 0f,
        animationSpec = infiniteRepeatable(
            keyframes {
                durationMillis = 40_000
                0f at 0
                0f at 8_000
                0.05f at 16_000
                0f at 24_000
                -0.05f at 32_000
                0f at 40_000
            },
            repeatMode = RepeatMode.Restart,
        ),
        label = "driftY",
    )
    // Example with the default zoom: scaling by 1.16 hides 0.08 of the width on each side, which
    // is more than the 0.05 maximum drift, so the layer's edges stay out of view.
    return this.graphicsLayer {
        val z = zoom()
        scaleX = z; scaleY = z
        translationX = driftX * size.width
        translationY = driftY * size.height
        // The explicit `this` is needed because the `alpha` parameter shadows the layer's alpha
        // property.
        this.alpha = alpha()
    }
}
