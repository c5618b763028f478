package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.platform.TvInput
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.TvKeyGrid
import com.example.valvirix.ui.components.inlineKeyHeight
import com.example.valvirix.ui.components.tvKeyGridRows
import com.example.valvirix.ui.theme.Tokens

/** Mirrors the editing state into the platform text session while the effect is active. */
private fun DisposableEffectScope.SearchScreenEditingDisposer(
    editing: MutableState<Boolean>
): DisposableEffectResult {
    // The value is read once, when the effect starts.
    TvInput.setTextSessionActive(editing.value)
    return onDispose {
        // Disposal always closes the text session, even if editing is still true.
        TvInput.setTextSessionActive(false)
    }
}

/** The text field may only take focus while a text session is open. */
private fun FocusProperties.editingFocusProperties(editing: MutableState<Boolean>) {
    // While not editing, focus moves past the field.
    canFocus = editing.value
}

/** Ends the text session once the field loses focus. */
private fun onEditFieldFocusChanged(editing: MutableState<Boolean>, state: FocusState) {
    // Gaining focus never starts editing; only the grid's onEdit does.
    if (!state.isFocused && editing.value) {
        editing.value = false
    }
}

private fun onQueryChanged(query: MutableState<String>, value: String) {
    query.value = value
}

@Composable
private fun BoxWithConstraintsScope.GridContent(
    gridFirst: FocusRequester,
    keysFirst: Boolean,
    query: MutableState<String>,
    gridHasFocus: MutableState<Boolean>,
    editing: MutableState<Boolean>
) {
    // The same gap is passed to the grid and used in the fit check, so the two must stay equal.
    val gap = 8.dp
    val rows = tvKeyGridRows(6)
    // The key height is derived from the available height, the row count and the gap. For example,
    // 4 rows of 60.dp keys with an 8.dp gap need 4 × 60 + 3 × 8 = 264.dp.
    val keyHeight = inlineKeyHeight(maxHeight, rows, gap)
    // Scroll only when the whole grid does not fit the available height.
    val fits = keyHeight * rows + gap * (rows - 1) <= maxHeight
    // hasFocus is true while any key inside the grid holds focus, not only the grid itself.
    TvKeyGrid(
        query.value,
        { query.value = it },
        6,
        keyHeight,
        gridFirst,
        Modifier
            .onFocusChanged { gridHasFocus.value = it.hasFocus }
            .then(if (fits) Modifier else Modifier.verticalScroll(rememberScrollState())),
        gap,
        keysFirst = keysFirst,
        onEdit = { editing.value = true }
    )
}

@Composable
private fun SearchChipContent(label: String, onRemove: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .background(Tokens.bg2)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            color = Tokens.text1,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
        // Without a remove callback the chip is a plain label.
        if (onRemove != null) {
            FocusSurface(
                CircleShape,
                Modifier.size(20.dp),
                1.15f,
                0.dp,
                2.dp,
                onClick = onRemove
            ) {
                Text("×", color = Tokens.text1, fontSize = 12.sp)
            }
        }
    }
}
