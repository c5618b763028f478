package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.TitleArt
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

@Composable
private fun SearchChip(label: String, onRemove: () -> Unit, onClick: () -> Unit) {
    FocusSurface(Modifier, shape = RoundedCornerShape(Tokens.rChip), onClick = onClick) { fs ->
        Row(
            modifier = Modifier
                .clip(rChip)
                .background(if (fs) Tokens.white else Tokens.materialFill)
                .padding(start = 16.dp, end = 10.dp, top = 8.dp, bottom = 8.dp)
                .semantics { contentDescription = "Recent search, $label. Press to re-run." },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label stays on one line so the chip never grows taller. Focus flips it to dark
            // text on the white fill.
            Text(label, style = Type.meta, color = if (fs) Tokens.bg0 else Tokens.text2, maxLines = 1, softWrap = false)
            Spacer(Modifier.width(8.dp))
            // The inner clickable takes taps on the close circle, so they remove the entry instead
            // of re-running it. It has no indication, so the circle shows no ripple of its own.
            Box(
                modifier = Modifier.size(20.dp).clip(CircleShape).clickable(onClick = onRemove, indication = null, interactionSource = remember { MutableInteractionSource() })
                    .semantics { contentDescription = "Remove $label" },
                contentAlignment = Alignment.Center,
            ) { Icon(rememberVectorPainter(Icons.Filled.Close), null, Modifier.size(12.dp), if (fs) Tokens.bg0 else Tokens.text3) }
        }
    }
}

@Composable
private fun ScopeChip(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The description is set on the modifier passed to FocusSurface, so it announces the current
    // selection state.
    val ms = modifier.semantics { contentDescription = "$label filter. ${if (selected) "Selected." else "Press to select."}" }
    FocusSurface(ms, shape = RoundedCornerShape(Tokens.rChip), onClick = onClick) { focused ->
        Box(Modifier.background(if (selected || focused) Tokens.white else Tokens.materialFill).padding(horizontal = 16.dp, vertical = 8.dp)) {
            // Selected and focused share the white fill, so the text must switch to the dark
            // colour in both cases.
            Text(label, style = Type.meta, color = if (selected || focused) Tokens.bg0 else Tokens.text2, maxLines = 1)
        }
    }
}

@Composable private fun SearchEmpty(modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // 0.6f limits the hint to 60% of the width so its lines wrap short and centred.
        Column(Modifier.fillMaxWidth(0.6f), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // No content description, because the text below already says what the screen is for.
            Icon(rememberVectorPainter(Icons.Filled.Search), null, Modifier.size(84.dp).alpha(0.32f), Tokens.text3)
            Spacer(Modifier.height(18.dp))
            Text("Search for a title, episode or person.", style = Type.sectionTitle.copy(fontSize = 20.sp), fontWeight = FontWeight.Bold, color = Tokens.text2, textAlign = TextAlign.Center)
            Spacer(Modifier.height(10.dp))
            Text("Without an app name, just the word you remember.", style = Type.meta, fontStyle = FontStyle.Italic, color = Tokens.text3, textAlign = TextAlign.Center)
        }
    }
}

@Composable
fun GridPoster(t: Title, modifier: Modifier = Modifier, onOpen: (Title) -> Unit) {
    // Children stack in order: the artwork, then the scrim, then the caption on top. Reordering
    // them hides the text.
    FocusSurface(modifier, onClick = { onOpen(t) }) {
        TitleArt(t, Modifier.fillMaxSize())
        // Scrim so the caption stays readable over the artwork.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Tokens.scrimStrong))))
        // Modifier.align needs a BoxScope, so this only compiles while FocusSurface gives its
        // content one.
        Column(Modifier.align(Alignment.BottomStart).padding(10.dp)) {
            Text(t.title, style = Type.cardTitle, color = Tokens.white, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // An empty subtitle is skipped so no blank line pushes the title up.
            if (t.subtitle.isNotEmpty()) {
                // 0xCC is alpha 204 of 255, about 80% opaque, which keeps the subtitle dimmer than
                // the title.
                Text(t.subtitle, style = Type.caption, color = Color(0xCCFFFFFF))
            }
        }
    }
}
