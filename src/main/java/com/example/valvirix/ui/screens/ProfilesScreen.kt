/*
 * Shows the saved profiles held by Session as a scrollable list, where the user can switch to a
 * profile, remove one, or open profile management. ProfilesScreen reads the profile list and
 * active id, then builds a ProfileRow for each profile with switch and remove callbacks. A local
 * switching flag blocks new switch attempts until Session.switchProfile returns. On success the
 * screen calls onBack; on failure it shows an error line above the list. AddRow comes last and
 * forwards to onManage.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.data.Profile
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.pageGutter
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

import kotlinx.coroutines.launch

@Composable
fun ProfilesScreen(onManage: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val profiles = Session.profiles
    val activeId = Session.activeProfileId
    var switching by remember { mutableStateOf(false) }
    var switchError by remember { mutableStateOf<String?>(null) }
    // Looked up during composition and used as a remember key, so the cached switch callback is
    // rebuilt if this text changes.
    val errGeneric = tr("err_generic")
    LazyColumn(
        Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = pageGutter(), end = pageGutter(), top = 60.dp, bottom = 40.dp),
    ) {
        item {
            Text(tr("manage_profiles"), style = MaterialTheme.typography.displaySmall,
                modifier = Modifier.widthIn(max = 680.dp).padding(bottom = 30.dp))
        }
        // Why the last profile switch failed.
        switchError?.let { e ->
            item {
                Text(e, color = Tokens.danger, fontSize = 14.sp,
                    modifier = Modifier.padding(bottom = 16.dp).widthIn(max = 680.dp))
            }
        }
        // An empty list gets a placeholder line, and the add row still follows it.
        if (profiles.isEmpty()) item { Text(tr("no_profiles"), color = Tokens.text2) }
        items(profiles) { p ->
            ProfileRow(
                p = p,
                active = p.id == activeId,
                busy = switching,
                onSwitch = remember(p, activeId, scope, onBack, errGeneric) {
                    {
                        // Taps are ignored while any switch is in flight, and on the profile that
                        // is already active.
                        if (!switching && p.id != activeId) {
                            switching = true
                            // Clears the message from an earlier failed attempt before the new one
                            // starts.
                            switchError = null
                            scope.launch {
                                // switchProfile suspends, so it runs in the screen's coroutine scope.
                                val ok = Session.switchProfile(p)
                                // Reset before branching, so the rows leave their busy label
                                // whether the switch succeeded or failed.
                                switching = false
                                // Falls back to the generic message when Session gives no sign-in
                                // error.
                                if (ok) onBack() else switchError = Session.signInError ?: errGeneric
                            }
                        }
                    }
                },
                onRemove = remember(p) { { Session.removeProfile(p.id) } },
            )
        }
        item {
            AddRow(onManage)
        }
    }
}

/**
 * The whole row is one focusable surface that triggers onSwitch. The active profile is marked by
 * an accent border and an accent-coloured status pill.
 */
@Composable
private fun ProfileRow(p: Profile, active: Boolean, busy: Boolean, onSwitch: () -> Unit, onRemove: () -> Unit) {
    FocusSurface(
        RoundedCornerShape(Radius.m),
        Modifier.fillMaxWidth().widthIn(max = 900.dp).padding(bottom = 10.dp),
        1.01f,
        onClick = onSwitch,
    ) {
        Row(
            Modifier.fillMaxWidth().background(Tokens.bg2)
                .border(1.dp, if (active) Tokens.accent else Tokens.line, RoundedCornerShape(Radius.m))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Badge colour and glyph depend only on whether kind equals "m3u"; every other kind
            // gets the purple person badge.
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(Radius.m))
                    .background(if (p.kind == "m3u") Color(0xFF2E6AD1) else Color(0xFF6A2CB0)),
                contentAlignment = Alignment.Center,
            ) { Text(if (p.kind == "m3u") "▤" else "👤", fontSize = 18.sp) }
            Column(Modifier.weight(1f)) {
                Text(p.name, color = Tokens.white, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(p.subtitle, color = Tokens.text3, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
            }
            Box(
                Modifier.clip(RoundedCornerShape(Radius.pill))
                    .background(if (active) Tokens.accentSoft else Tokens.bg3)
                    .padding(horizontal = 14.dp, vertical = 7.dp),
            ) {
                // Active takes precedence over busy. Because busy is the shared switching flag,
                // every non-active row shows "…" during a switch, not just the row that was
                // tapped.
                val label = when {
                    active -> tr("pf_active")
                    busy -> "…"
                    else -> tr("pf_switch")
                }
                Text(
                    label,
                    color = if (active) Tokens.accent else Tokens.text1,
                    fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            // A nested focus target with a larger scale, so removing can be activated apart from
            // the row's switch action.
            FocusSurface(RoundedCornerShape(Radius.s), Modifier, 1.08f, onClick = onRemove) { Box(Modifier.padding(8.dp)) { Text("✕", color = Tokens.text3) } }
        }
    }
}

/**
 * A single focusable row that calls onAdd; ProfilesScreen passes its onManage callback here.
 */
@Composable
private fun AddRow(onAdd: () -> Unit) {
    FocusSurface(
        RoundedCornerShape(Radius.m),
        Modifier.fillMaxWidth().widthIn(max = 900.dp).padding(top = 4.dp),
        1.01f,
        onClick = onAdd,
    ) { Box(Modifier.padding(18.dp)) { Text(tr("add_profile"), color = Tokens.text1, fontWeight = FontWeight.SemiBold) } }
}
