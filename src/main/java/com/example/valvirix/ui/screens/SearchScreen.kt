package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

@Composable
private fun SearchChip(label: String, onRemove: (() -> Unit)? = null, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Radius.pill)
    FocusSurface(shape, focusedScale = 1.05f, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, style = Type.caption)
            // Removable chips show a close mark next to the label.
            if (onRemove != null) {
                Text("  ×", style = Type.caption)
            }
        }
    }
}

@Composable
private fun ScopeChip(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Radius.pill)
    // With no border, selection and focus show only through the label colour and the 1.05 scale.
    FocusSurface(shape, modifier, 1.05f, borderWidth = 0.dp, onClick = onClick) { focused ->
        Text(
            label,
            color = if (selected || focused) Color.Unspecified else Tokens.text3,
            style = Type.caption
        )
    }
}

@Composable
private fun SearchEmpty(modifier: Modifier = Modifier) {
    // The message sits at the top start of the area, not centred.
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Text(tr("search_no_results"), color = Tokens.text3, style = Type.caption)
    }
}

@Composable
fun GridPoster(t: Title, modifier: Modifier = Modifier, onOpen: (Title) -> Unit) {
    val shape = RoundedCornerShape(Radius.s)
    // Remembering the lambda keyed on the title and callback keeps the same onClick instance
    // across recompositions until either one changes.
    val tap = remember(t, onOpen) { { onOpen(t) } }
    // Posters keep a 2:3 aspect ratio across the grid width.
    FocusSurface(shape, modifier.fillMaxWidth().aspectRatio(0.6666667f), onClick = tap) {
        Text(t.name, style = Type.caption)
    }
}

/**
 * Reading the value during composition makes the caller recompose when the query changes.
 */
fun readQuery(queryDelegate: MutableState<String>): String {
    return queryDelegate.value
}

private fun writeQuery(queryDelegate: MutableState<String>, s: String) {
    queryDelegate.value = s
}

private fun readScope(scopeDelegate: MutableState<SearchScope>): SearchScope {
    return scopeDelegate.value
}

private fun writeScope(scopeDelegate: MutableState<SearchScope>, scope: SearchScope) {
    scopeDelegate.value = scope
}

private fun readGridHasFocus(gridHasFocusDelegate: MutableState<Boolean>): Boolean {
    return gridHasFocusDelegate.value
}
