package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

/**
 * Stateless editor: the caller owns the text and decides what Save and Cancel do with it.
 */
@Composable
private fun ContactEmailEditor(
    value: String,
    onValueChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.m)
    // Modifier order matters: the bottom padding comes before the clip so the gap stays outside
    // the card, the clip comes before the background so the fill takes the rounded shape, and the
    // 16dp padding comes last so it only insets the content.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(shape)
            .background(Tokens.bg2)
            .border(1.dp, Tokens.line, shape)
            .padding(16.dp),
    ) {
        // The keyboard's Done action calls the same onSave as the Save button, so both paths
        // submit the email the same way.
        EntryField(
            label = tr("set_contact_email"),
            value = value,
            onValueChange = onValueChange,
            placeholder = tr("set_contact_email_placeholder"),
            leading = "@",
            keyboard = KeyboardType.Email,
            imeAction = ImeAction.Done,
            onImeDone = onSave,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            PillButton(tr("set_email_save"), true, onClick = onSave)
            PillButton(tr("set_cancel"), onClick = onCancel)
        }
        Text(
            tr("set_contact_email_note"), color = Tokens.text3, fontSize = 12.sp,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}
/**
 * The ring appears when the dot is selected or focused, so focus stays visible on an unselected
 * dot.
 */
@Composable
private fun AutoAccentDot(selected: Boolean, onClick: () -> Unit) {
    FocusSurface(
        shape = CircleShape,
        modifier = Modifier.size(32.dp),
        focusedScale = 1.15f,
        onClick = onClick,
    ) { focused ->
        Box(
            Modifier
                .fillMaxSize()
                .clip(CircleShape)
                // Gradient fill for the Auto accent.
                .background(rememberAutoAccentGradient())
                .then(
                    if (selected || focused)
                        Modifier.border(2.dp, Tokens.text1, CircleShape)
                    else
                        Modifier
                ),
        )
    }
}

@Composable
private fun CustomAccentDot(selected: Boolean, onClick: () -> Unit) {
    FocusSurface(
        shape = CircleShape,
        modifier = Modifier.size(32.dp),
        focusedScale = 1.15f,
        onClick = onClick,
    ) { focused ->
        val hueTint = FeminineCustomHue
        // With no center or radius given, the radial gradient fills the 32dp circle, running from
        // the full hue through a 70% alpha copy to a fixed edge color.
        Box(
            Modifier
                .fillMaxSize()
                .clip(CircleShape)
                // Pink radial gradient for the Custom accent.
                .background(
                    Brush.radialGradient(
                        listOf(
                            hueTint,
                            hueTint.copy(alpha = 0.7f),
                            Color(0xFFE85A8E),
                        ),
                    ),
                )
                .then(
                    if (selected || focused)
                        Modifier.border(2.dp, Tokens.text1, CircleShape)
                    else
                        Modifier,
                ),
        )
    }
}
