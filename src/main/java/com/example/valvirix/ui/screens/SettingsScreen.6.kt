package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.FavShareCreated
import com.example.valvirix.data.Session
import com.example.valvirix.platform.SystemBackHandler

@Composable
private fun ShareFavoritesOverlay(onDismiss: () -> Unit) {
    var result by remember { mutableStateOf<FavShareCreated?>(null) }
    // Runs once per time the overlay is shown. result stays null, and the loading text stays up,
    // until the call returns.
    LaunchedEffect(Unit) { result = Session.shareFavorites() }
    val okFocus = remember { FocusRequester() }
    // Keyed on result so focus is requested again once the code arrives. The first run finds no
    // attached button, and runCatching swallows that failure.
    LaunchedEffect(result) { runCatching { okFocus.requestFocus() } }
    FavShareCard(onDismiss) {
        if (result == null) {
            Text("Generating share code...", color = AppTokens.InkSoft, fontSize = 16.sp)
        } else {
            // A delegated local can't be smart-cast, so it is copied to a non-null val.
            val created = result!!
            // A reply marked ok but with an empty shareId is still shown as a failure. A null
            // error message falls back to the generic text.
            if (!created.ok || created.shareId.isEmpty()) {
                Text(created.error ?: "Couldn't create a share code.",
                    color = AppTokens.ErrorRed, fontSize = 16.sp, textAlign = TextAlign.Center)
            } else {
                Text("Scan to get your favorites", color = AppTokens.InkSoft,
                    fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                // The QR and the printed address both come from shareUrl, so the two always match.
                QrImage(
                    content = Session.shareUrl(created.shareId),
                    size = 210.dp,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
                Text("Or go to", color = AppTokens.InkFaint, fontSize = 13.sp,
                    letterSpacing = 1.sp, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Text(Session.shareUrl(created.shareId) + "  and enter:", color = AppTokens.End2,
                    fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Text(created.shareId, color = AppTokens.Ink, fontSize = 34.sp,
                    fontWeight = FontWeight.ExtraBold, letterSpacing = 4.sp,
                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Text("On your stream you'll choose Theirs, Yours, or Both. Single-use, expires in 24 hours.",
                    color = AppTokens.InkSoft, fontSize = 16.sp,
                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            }
            // These sit outside the success branch, so the button appears on both success and
            // error, but never while loading.
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = onDismiss,
                modifier = Modifier.focusRequester(okFocus).widthIn(min = 160.dp),
            ) { Text("Got it") }
        }
    }
}

@Composable
private fun PrivacyCodeOverlay(onDismiss: () -> Unit) {
    // Back closes the overlay.
    SystemBackHandler(enabled = true) { onDismiss() }
    val okFocus = remember { FocusRequester() }
    // Guarded in case the button's requester is not yet attached when the effect runs.
    LaunchedEffect(Unit) { runCatching { okFocus.requestFocus() } }
    FavShareCard(onDismiss) {
        Text("Why the two-step (2FA) prompt",
            color = AppTokens.Ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(8.dp))
        // weight with fill = false lets long text shrink and scroll so the button below stays on
        // screen. Short text takes only its own height.
        Column(Modifier
            .fillMaxWidth()
            .weight(1f, fill = false)
            .verticalScroll(rememberScrollState())) {
            Text(
                "If your account has two-step verification on, Apple asks you to confirm " +
                "the code you signed in with - on the device you entered it on. Here that code " +
                "is your Privacy passcode, which the app shows for you to type back. So when " +
                "you're up at the confirm step, go to your Privacy tab and match the passcode " +
                "shown on screen with the one on your Apple device, then confirm. " +
                "The official app and TV Time show this as a tappable you-tried-to-sign-in " +
                "alert with the same passcode; our app can't receive that push, so this is the " +
                "same check done by hand. The passcode changes as each prompt is answered - keep " +
                "the item title in view so you know which passcode applies. If you don't have " +
                "two-step on, no prompt appears at all.",
                color = AppTokens.InkSoft, fontSize = 15.sp,
                lineHeight = 21.sp)
        }
        Spacer(Modifier.height(10.dp))
        Button(onClick = onDismiss, modifier = Modifier.focusRequester(okFocus)) { Text("Got it") }
    }
}
