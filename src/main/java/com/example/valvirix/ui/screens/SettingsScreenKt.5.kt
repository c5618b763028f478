package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// Confirm-logout step: close the dialog, sign out, reset the VOD browser and go to login.
private fun onLogoutConfirm(onOpenLogin: () -> Unit, showLogoutConfirm: MutableState<Boolean>) {
    // Session and VOD browse state are reset before onOpenLogin runs, so navigation happens only
    // after the previous user's state is cleared.
    showLogoutConfirm.value = false
    Session.signOut()
    resetVodBrowse()
    onOpenLogin()
}

@Composable
private fun ThemeSwatch(opt: ThemeOpt, selected: Boolean, focus: FocusRequester, onClick: () -> Unit) {
    // Height follows width at 1.4:1; a 140dp wide swatch is 100dp tall. The focusRequester lets
    // the caller move focus straight to this swatch.
    FocusSurface(onClick = onClick, modifier = Modifier.aspectRatio(1.4f).focusRequester(focus)) {
        Box(modifier = Modifier.fillMaxSize().background(Color(opt.bg)))
        Box(modifier = Modifier.align(Alignment.BottomStart).padding(12.dp)
            .size(22.dp).clip(CircleShape).background(Color(opt.dot)))
        // The ring is the last child, so it draws over the fill; its corners use Radius.m.
        if (selected) {
            Box(modifier = Modifier.fillMaxSize()
                .border(2.dp, Tokens.white, RoundedCornerShape(Radius.m)))
        }
    }
}

@Composable
private fun AccentDot(colorArgb: Long, selected: Boolean, onClick: () -> Unit) {
    FocusSurface(onClick = onClick, modifier = Modifier.size(48.dp)) {
        // colorArgb is read as 0xAARRGGBB, so a value with no alpha byte draws fully transparent.
        Box(modifier = Modifier.fillMaxSize().clip(CircleShape).background(Color(colorArgb)))
        if (selected) {
            // CircleShape matches the clipped dot, so the ring traces its edge.
            Box(modifier = Modifier.fillMaxSize()
                .border(3.dp, Tokens.white, CircleShape))
        }
    }
}

@Composable
private fun StepBtn(icon: AppIconKind, onClick: () -> Unit) {
    FocusSurface(
        onClick = onClick,
        modifier = Modifier.size(height = 52.dp, width = 52.dp),
    ) {
        Box(modifier = Modifier.fillMaxSize().background(Tokens.bg2),
            contentAlignment = Alignment.Center) {
            AppIcon(icon = icon, tint = Tokens.white, size = 20.dp, strokeWidth = 2.2.dp)
        }
    }
}
