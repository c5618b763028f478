package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// Device ID card: a bordered column with a label, the copyable monospace ID and a hint.
@Composable
private fun DeviceIdCard(deviceId: String, modifier: Modifier = Modifier) {
    val clipboard = LocalClipboardManager.current
    // Nothing here resets this to false, and remember has no key, so the label stays "copied" for
    // the life of this composition, even if deviceId changes.
    val copied = remember { mutableStateOf(false) }
    Column(
        modifier
            .clip(RoundedCornerShape(Radius.M))
            .background(Tokens.bg1)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.M))
            .padding(14.dp)
    ) {
        Text(
            tr("ac_device_id"),
            color = Tokens.text3,
            style = Type.overline
        )
        Row(
            Modifier.padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank ID shows a dash. The weight gives the ID the width left beside the button,
            // and maxLines keeps a long ID to one line.
            Text(
                deviceId.ifBlank { "—" },
                modifier = Modifier.weight(1f),
                color = Tokens.white,
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace,
                maxLines = 1
            )
            // The raw deviceId is copied, not the dash shown for a blank ID, so a blank ID puts a
            // blank string on the clipboard.
            FocusSurface(
                shape = RoundedCornerShape(Radius.S),
                modifier = Modifier.padding(start = 10.dp),
                scale = 1.05f,
                0.dp,
                2.dp,
                onClick = {
                    clipboard.setText(AnnotatedString(deviceId))
                    copied.value = true
                }
            ) {
                // The label switches after the first click and does not switch back.
                Text(
                    if (copied.value) tr("ac_copied") else tr("ac_copy"),
                    Modifier
                        .background(Tokens.naranja)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Tokens.onNaranja,
                    style = Type.label.copy(fontSize = 12.sp)
                )
            }
        }
        Text(
            tr("ac_device_id_hint"),
            modifier = Modifier.padding(top = 8.dp),
            color = Tokens.text3,
            fontSize = 10.sp
        )
    }
}
