package com.example.valvirix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.AppIconTile
import com.example.valvirix.ui.components.AppLoading
import com.example.valvirix.ui.components.ProPill
import com.example.valvirix.ui.components.entrance
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// Startup screen: lays out the app icon, the app name with its pill,
// a loading indicator and a connecting caption.
@Composable
internal fun BootSplash() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // One entrance() covers both the icon and the name row, so they are handled as a
            // single unit, 18dp apart.
            Column(
                Modifier.entrance(),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppIconTile(112.dp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The name comes from Session and bypasses tr(), unlike the caption.
                    Text(Session.appDisplayName, color = Tokens.White, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
                    ProPill()
                }
            }
            // Modifiers apply outer to inner, so entrance(1) wraps the 26dp top padding as well as
            // the loader. Its argument sits between the header's default and the caption's 2.
            AppLoading(Modifier.entrance(1).padding(top = 26.dp), 46.dp)
            Text(tr("boot_connecting"), Modifier.entrance(2).padding(top = 16.dp), color = Tokens.text3, style = Type.caption)
        }
    }
}
