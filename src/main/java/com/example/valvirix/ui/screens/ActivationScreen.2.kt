package com.example.valvirix.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.data.license.SupportLinks
import com.example.valvirix.data.license.telegramHandle
import com.example.valvirix.i18n.tr
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.platformIsTouchHandheld
import com.example.valvirix.ui.components.notARemoteStop
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// The support contact block: a QR code for the Telegram link,
// the handle, and a hint on how to reach it.
@Composable
fun SupportContact(
    qrSize: Dp,
    onFixedDarkGround: Boolean,
    modifier: Modifier = Modifier,
) {
    val uri = LocalUriHandler.current
    val ink = if (onFixedDarkGround) BrandPanelInk else Tokens.White
    val ink2 = if (onFixedDarkGround) BrandPanelInk2 else Tokens.Text3

    // The handle is a real link only when the build allows outbound links, on a device that can
    // open one. Otherwise the handle is printed with no tap target and no QR.
    val tappable = StoreBuild.linksOut && !platformIsTelevision

    val tap = if (tappable) {
        // Remembering keeps one lambda across recompositions, so the clickable modifier is rebuilt
        // only when the URI handler changes.
        val open = remember(uri) {
            {
                // The flag is read again at tap time, because the remembered lambda is keyed only
                // on the URI handler.
                if (StoreBuild.linksOut) {
                    // A failure to open the link is swallowed, so the tap does nothing rather than
                    // crashing. The following Unit makes the lambda return Unit, as onClick
                    // expects.
                    runCatching { uri.openUri(SupportLinks.telegram) }
                    Unit
                }
            }
        }
        Modifier.notARemoteStop().clickable(role = Role.Button, onClick = open)
    } else {
        // Without a tap target, the title, handle and hint are merged into one accessibility node.
        Modifier.semantics(mergeDescendants = true) {
            supportContactSemantics()
        }
    }

    Row(
        modifier = modifier.then(tap),
        horizontalArrangement = Arrangement.spacedBy(if (onFixedDarkGround) 18.dp else 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The QR depends on linksOut alone, so a television build with outbound links shows the QR
        // and the scan hint while the row stays untappable.
        if (StoreBuild.linksOut) PairingQr(SupportLinks.telegram, Modifier.size(qrSize))

        // fill = false lets the text column take only its needed width beside the QR.
        Column(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.Top) {
            Text(
                tr("ac_support_title"),
                color = ink,
                style = if (onFixedDarkGround) Type.cardTitle.copy(fontSize = 18.sp) else Type.cardTitle,
            )
            val handleStyle =
                (if (onFixedDarkGround) Type.meta.copy(fontSize = 18.sp) else Type.meta)
                    .copy(fontWeight = FontWeight.Bold, textDirection = TextDirection.Ltr)
            Text(
                telegramHandle(SupportLinks.telegram),
                modifier = Modifier.padding(top = 4.dp),
                color = Tokens.Accent,
                autoSize = TextAutoSize.StepBased(9.sp, handleStyle.fontSize, 0.5.sp),
                maxLines = 1,
                style = handleStyle,
            )
            if (StoreBuild.linksOut) {
                Text(
                    tr(
                        if (platformIsTouchHandheld) "ac_support_tap" else
                            "ac_support_scan",
                    ),
                    modifier = Modifier.padding(top = 6.dp),
                    color = ink2,
                    style = if (onFixedDarkGround) Type.caption.copy(fontSize = 14.sp) else Type.caption,
                )
            }
        }
    }
}
