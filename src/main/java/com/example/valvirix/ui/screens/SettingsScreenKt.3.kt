package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

/**
 * This only shows the state it is given. It handles no input, so the caller must flip `on`.
 */
@Composable
private fun SwitchView(on: Boolean) {
    Box(
        Modifier
            .size(50.dp, 29.dp)
            .clip(RoundedCornerShape(Radius.pill))
            .background(if (on) Tokens.accent else Tokens.bg3),
    ) {
        // The knob sits at the end when on, at the start when off.
        Box(
            Modifier
                .align(if (on) Alignment.CenterEnd else Alignment.CenterStart)
                .padding(horizontal = 2.5.dp)
                .size(24.dp)
                .clip(CircleShape)
                .background(Color.White),
        )
    }
}

@Composable
private fun LogoutButton(modifier: Modifier, onClick: () -> Unit) {
    FocusSurface(
        RoundedCornerShape(Radius.m),
        modifier.fillMaxWidth().height(50.dp),
        1.03f,
        onClick = onClick,
    ) {
        // The row centres the icon and label as one group inside the 50dp-high button.
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            // The icon has no description because the "Log Out" text beside it already labels the
            // button for accessibility services.
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null, tint = Tokens.fg)
            Spacer(Modifier.width(10.dp))
            Text("Log Out", color = Tokens.fg, fontWeight = FontWeight.SemiBold)
        }
    }
}
