/*
 * Renders a scrollable language picker: a hint line followed by one row per Language entry. The
 * screen reads the active language from LocalLanguage and gives each row a selected flag and a
 * click handler that writes the chosen code to Session.languageCode. LanguageRow keeps no state of
 * its own and only draws what it is given, so the tick moves only once LocalLanguage provides the
 * new value.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.LocalLanguage
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.pageGutter
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

@Composable
fun LanguageScreen() {
    // Each row compares itself to this value by equality, so when current is one of
    // Language.entries exactly one row is marked.
    val current = LocalLanguage.current
    // Both sides use pageGutter() as their inset. The 60.dp top and 40.dp bottom padding keep the
    // first and last items clear of the list's edges.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(
            start = pageGutter(),
            top = 60.dp,
            end = pageGutter(),
            bottom = 40.dp,
        ),
    ) {
        // The hint is a plain, non-clickable item, so it scrolls away with the rows instead of
        // staying pinned.
        item {
            Text(
                text = tr("hint_switch_any_time"),
                color = Tokens.text2,
                fontSize = 17.sp,
            )
        }

        // Rows follow Language.entries declaration order; the language in use is marked selected,
        // and picking a row makes it the Session's (saved) language.
        items(Language.entries) { option ->
            LanguageRow(
                lang = option,
                selected = option == current,
                onClick = { Session.languageCode = option.code },
            )
        }
    }
}

/**
 * Draws one tappable language row whose border colour and tick depend only on the selected flag
 * passed in.
 */
@Composable
private fun LanguageRow(
    lang: Language,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The row is capped at 720.dp wide. The bottom 10.dp padding is the only gap between rows,
    // since the LazyColumn sets no item spacing.
    FocusSurface(
        shape = RoundedCornerShape(Radius.m),
        focusScale = 1.01f,
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 720.dp)
            .padding(bottom = 10.dp),
    ) {
        // Background and border are applied before padding, so they cover the full row while the
        // 18.dp inset applies only to the label and tick. The border reuses Radius.m so its
        // corners match the surface shape.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Tokens.bg2)
                .border(
                    1.dp,
                    if (selected) Tokens.accent else Tokens.line,
                    RoundedCornerShape(Radius.m),
                )
                .padding(18.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all width left over after the tick, which pushes the tick
            // to the row's end. A long label wraps rather than overlapping the tick.
            Text(
                text = lang.label,
                color = Tokens.white,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // Unselected rows omit the tick entirely, so their label fills the whole row.
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(Radius.pill))
                        .background(Tokens.accent),
                    contentAlignment = Alignment.Center,
                ) {
                    // Draws a check mark in accentInk so it contrasts with the accent-filled
                    // circle behind it.
                    Text(
                        text = "\u2713",
                        color = Tokens.accentInk,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
    }
}
