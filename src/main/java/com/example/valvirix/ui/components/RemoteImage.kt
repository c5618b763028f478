package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.theme.Tokens

/**
 * An image loaded from [url] (coil). A null or blank URL, a load still running, or a failed load
 * draws nothing, so whatever sits underneath shows through.
 */
@Composable
fun RemoteImage(
    url: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null,
) {
    if (url.isNullOrBlank()) return
    AsyncImage(model = url, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
}

/** A channel's logo, fitted whole inside its box. */
@Composable
fun ChannelLogo(url: String?, modifier: Modifier = Modifier) {
    RemoteImage(url, modifier, contentScale = ContentScale.Fit)
}

/**
 * A title's artwork: its gradient with the title's name as the placeholder, and the poster (the
 * backdrop first when [large]) drawn over it once loaded. [crop] fills the box; otherwise the art
 * is fitted whole.
 */
@Composable
fun TitleArt(title: Title, modifier: Modifier = Modifier, large: Boolean = false, crop: Boolean = true) {
    Box(
        modifier.background(Brush.linearGradient(listOf(Color(title.gradientFrom), Color(title.gradientTo)))),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            title.title,
            modifier = Modifier.padding(10.dp),
            color = Tokens.white.copy(alpha = 0.85f),
            fontSize = if (large) 28.sp else 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        val art = if (large) title.backdropUrl?.takeIf { it.isNotBlank() } ?: title.posterUrl else title.posterUrl
        RemoteImage(
            art,
            Modifier.fillMaxSize(),
            contentScale = if (crop) ContentScale.Crop else ContentScale.Fit,
            contentDescription = title.title,
        )
    }
}
