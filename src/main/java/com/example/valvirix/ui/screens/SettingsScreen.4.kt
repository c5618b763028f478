package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.BrandIcon
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Space
import com.example.valvirix.ui.theme.Tokens

@Composable
private fun SettingCard(
    icon: AppIconKind, title: String, desc: String, tint: Color = Tokens.White,
    danger: Boolean = false, brandIcon: Boolean = false, clickable: Boolean = true, onClick: () -> Unit,
) {
    // The row is built once as a lambda so both the focusable and the plain branch render
    // identical content.
    val body: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth().padding(Space.M),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(42.dp).clip(RoundedCornerShape(Radius.S)).background(Tokens.BgElev2),
                contentAlignment = Alignment.Center,
            ) {
                if (brandIcon) BrandIcon(icon, size = 22.dp, color = tint)
                else AppIcon(icon, size = 22.dp, tint = tint)
            }
            Spacer(Modifier.width(Space.M))
            // Weight 1 gives the text all the leftover width, so long descriptions wrap and the
            // trailing chevron or switch stays pinned right.
            Column(Modifier.weight(1f)) {
                Text(title, color = if (danger) Tokens.TextDanger else Tokens.Text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(3.dp))
                Text(desc, color = Tokens.TextSecondary, fontSize = 13.sp, lineHeight = 18.sp)
            }
            // The chevron appears only on clickable cards, so static info rows show no navigation
            // cue.
            if (clickable) {
                Spacer(Modifier.width(Space.M))
                AppIcon(AppIconKind.Chevron, size = 14.dp, tint = Tokens.TextTertiary)
            }
        }
    }
    // Non-clickable cards are drawn in a plain clipped box instead of a focusable surface.
    if (clickable) {
        FocusSurface(
            shape = RoundedCornerShape(Radius.M), modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            focusScale = 1.015f, onClick = onClick,
        ) { body() }
    } else {
        Box(Modifier.fillMaxWidth().padding(bottom = 10.dp).clip(RoundedCornerShape(Radius.M))) { body() }
    }
}

@Composable
private fun ToggleCard(icon: AppIconKind, title: String, desc: String, on: Boolean, onToggle: () -> Unit) {
    // Shape, bottom gap and focus scale match SettingCard so mixed lists line up.
    FocusSurface(
        shape = RoundedCornerShape(Radius.M), modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        focusScale = 1.015f, onClick = onToggle,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(Space.M),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(42.dp).clip(RoundedCornerShape(Radius.S)).background(Tokens.BgElev2),
                contentAlignment = Alignment.Center,
            ) { AppIcon(icon, size = 22.dp, tint = Tokens.White) }
            Spacer(Modifier.width(Space.M))
            Column(Modifier.weight(1f)) {
                Text(title, color = Tokens.Text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(3.dp))
                Text(desc, color = Tokens.TextSecondary, fontSize = 13.sp, lineHeight = 18.sp)
            }
            Spacer(Modifier.width(Space.M))
            // A corner radius of 14dp is half the 28dp height, which makes the track a pill.
            Box(
                Modifier.width(46.dp).height(28.dp).clip(RoundedCornerShape(14.dp))
                    .background(if (on) Tokens.Accent else Tokens.BgElev3),
                contentAlignment = if (on) Alignment.CenterEnd else Alignment.CenterStart,
            ) {
                Box(Modifier.padding(3.dp).size(22.dp).clip(CircleShape).background(Tokens.White))
            }
        }
    }
}
