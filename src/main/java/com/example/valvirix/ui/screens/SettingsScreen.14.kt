package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// Row of a settings card: icon, title and description, plus a chevron when the card is clickable
// and has no brand icon.
@Composable
private fun settingCardContent(
    icon: AppIconKind,
    tint: Color,
    brandIcon: Boolean,
    clickable: Boolean,
    danger: Boolean,
    title: String,
    desc: String,
) {
    // Padding comes last in the chain, so the 15dp inset sits inside the background and border
    // rather than outside them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Tokens.bg2)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        IconBox(icon = icon, tint = tint, brand = brandIcon)
        // Weight 1 gives the text column all width left after the icon and chevron, so long text
        // wraps and the chevron stays at the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            // Only the title changes colour for a danger card; the description keeps the normal
            // muted colour.
            Text(title, color = if (danger) Tokens.danger else Tokens.white, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(desc, color = Tokens.text3, fontSize = 13.sp)
        }
        if (!brandIcon && clickable) {
            Text("›", color = Tokens.text3, fontSize = 22.sp)
        }
    }
}

// Content of the card's focus surface; the focus state is not used.
@Composable
private fun BoxScope.settingCardFocusContent(body: @Composable () -> Unit, focused: Boolean) {
    body()
}
