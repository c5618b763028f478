package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.SystemBackHandler
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.components.closeOnBackKey
import com.example.valvirix.ui.components.keepFocusInside
import com.example.valvirix.ui.components.notARemoteStop
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// Logout confirmation overlay: a full-screen scrim with a card holding the
// title, body text and the cancel and confirm buttons.
@Composable
private fun LogoutConfirmOverlay(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back closes this sheet; focus starts on the Cancel button inside the dialog.
    SystemBackHandler(true) { onDismiss() }
    // Remembered so the same requester survives recomposition and stays bound to the Cancel button
    // that the effect focuses.
    val cancelFocus = remember { FocusRequester() }
    // Runs once when the overlay enters composition. requestFocus throws if the requester is not
    // yet attached to a node, and runCatching drops that failure so focus just stays where it was.
    LaunchedEffect(Unit) { runCatching { cancelFocus.requestFocus() } }
    // A click on the scrim outside the card dismisses, the same as the back key.
    Box(
        Modifier
            .fillMaxSize()
            .background(Tokens.scrimStrong)
            .closeOnBackKey(onDismiss)
            .notARemoteStop()
            .tvClickable(remember { MutableInteractionSource() }, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // Clicks on the card itself are swallowed so they don't dismiss the
        // overlay, and focus is kept inside the card.
        Column(
            Modifier
                .widthIn(max = 440.dp)
                .clip(RoundedCornerShape(Radius.L))
                .background(
                    Brush.verticalGradient(
                        listOf(Tokens.bg1, Tokens.bg1.copy(alpha = 0.97f)),
                    ),
                )
                .border(1.dp, Tokens.materialLine, RoundedCornerShape(Radius.L))
                .keepFocusInside()
                .notARemoteStop()
                .tvClickable(remember { MutableInteractionSource() }, onClick = {})
                .padding(26.dp),
        ) {
            Text(
                tr("set_logout_confirm_title"),
                color = Tokens.white,
                style = Type.screenTitle.copy(fontSize = 22.sp),
            )
            Text(
                tr("set_logout_confirm_body"),
                color = Tokens.text2,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 20.dp),
            ) {
                // Initial focus lands here rather than on the confirm button, so a select press
                // right after opening cancels instead of logging out.
                PillButton(
                    label = tr("set_cancel"),
                    onClick = onDismiss,
                    modifier = Modifier.focusRequester(cancelFocus),
                )
                // Confirm has no focus requester and is reached only by moving right from Cancel.
                PillButton(
                    label = tr("set_logout_confirm_yes"),
                    primary = true,
                    onClick = onConfirm,
                )
            }
        }
    }
}
