/*
 * Draws one keyword row, with the keyword text on the left and a remove label on the right. A
 * remembered interaction source tracks focus on the label. It both draws a focus-ring border and
 * is handed to tvClickable. Activating the label launches a coroutine on the supplied scope that
 * calls Notifier.removeKeyword with the row's keyword.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** List row for one watched keyword, with a focusable remove button. */
class RemindersKeywordItem(
    private val keywords: List<String>,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
            // The index must be within keywords; an out-of-range index throws.
            val kw = keywords[index]
            // Remembered across recompositions of this item so focus state survives, and the same
            // source is shared by the border and the click handler.
            val interactionSource = remember { MutableInteractionSource() }
            val isFocused by interactionSource.collectIsFocusedAsState()
            // Row width is capped at 760dp, and the inner padding comes after clip and background
            // so it sits inside the filled shape.
            Row(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(Radius.m))
                    .background(Tokens.materialFill)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("🔔  $kw", color = Tokens.white, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                // The border is added only while the label is focused, so unfocused labels have no
                // outline; the removal runs on scope, not inside composition.
                Text(
                    tr("rm_remove"),
                    color = Tokens.danger,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(Radius.s))
                        .then(if (isFocused) Modifier.border(1.dp, Tokens.focusRing, RoundedCornerShape(Radius.s)) else Modifier)
                        .tvClickable(interactionSource, { scope.launch { Notifier.removeKeyword(kw) } })
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                )
            }
    }
}
