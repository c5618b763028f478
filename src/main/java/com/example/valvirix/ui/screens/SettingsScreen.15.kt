package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// Settings row with an icon, title, description and an on/off switch.
@Composable
private fun ToggleCard(icon: AppIconKind, title: String, desc: String, on: Boolean, onToggle: () -> Unit) {
    // The whole card is the click target, so onToggle fires from anywhere on the row. The caller
    // must flip `on` for the switch to change.
    FocusSurface(onClick = onToggle) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Tokens.bg2)
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
                .padding(15.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconBox(icon, Tokens.white, false)
            // Weight 1f lets the text take the leftover width, which keeps the switch at the right
            // edge whatever the title length.
            Column(Modifier.weight(1f)) {
                Text(title, color = Tokens.white, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(desc,  color = Tokens.text3, fontSize = 13.sp)
            }
            // The switch is given no callback and only shows `on`.
            SwitchView(on)
        }
    }
}
