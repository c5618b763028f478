package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Tokens

private fun supportContactSemantics(semantics: SemanticsPropertyReceiver) {
        }

// Copy / copied badge shown inside the device id focus surface.
@Composable
private fun deviceIdCardLabel(
    copied: MutableState<Boolean>,
    focusSurface: BoxScope,
    focused: Boolean
    ) {
        // Background comes before padding so the soft tint also fills the 12dp by 7dp inset around
        // the text; swapping the order would tint only the text area.
        Box(
            modifier = Modifier
                .background(Tokens.accentSoft)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Reading copied.value during composition makes the badge recompose whenever the flag
            // flips, switching between the copied and copy strings.
            val label = if (copied.value) tr("ac_copied") else tr("ac_copy")
            Text(
                text       = label,
                color      = Tokens.accent,
                fontSize   = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
