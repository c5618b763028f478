/*
 * Sign-in screen: a brand panel fills the left half and a tabbed form the right, with every field
 * kept in remembered local state. submit checks the active tab, using xtreamCredentials for Xtream
 * or a non-blank link for M3U. It then sets busy and launches Session.signIn or Session.signInM3u
 * in this composition's scope, calling onContinue only when that returns true. The My playlists
 * tab hands over to DevicePlaylistsScreen instead of the form. The error line shows the local
 * validation message first, else Session.signInError.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.launch

/**
 * Sign-in: an Xtream Codes login (server, port, username, password), an M3U playlist link, or a
 * playlist kept for this device. [onContinue] runs after a successful sign-in; the link at the
 * bottom opens the activation screen ([onShowActivation], by default [onActivationCode]).
 */
@Composable
fun LoginScreen(
    onContinue: () -> Unit = {},
    onActivationCode: () -> Unit = {},
    onShowActivation: () -> Unit = onActivationCode,
) {
    // The scope is tied to this composition, so leaving the screen cancels a sign-in still in
    // flight.
    val scope = rememberCoroutineScope()
    var tab by remember { mutableStateOf(LoginTab.XTREAM) }
    var server by remember { mutableStateOf("") }
    var port by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var playlistUrl by remember { mutableStateOf("") }
    var profileName by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var formError by remember { mutableStateOf<String?>(null) }
    val emptyXtream = trOr("login_err_fields", "Fill in the server, username and password.")
    val emptyM3u = trOr("login_err_url", "Enter the playlist address.")

    // Reached from the button and from the keyboard's Done action on the profile-name field.
    fun submit() {
        // The button is disabled while busy, but the Done action calls submit directly, so this
        // check is what stops a second sign-in.
        if (busy) return
        // creds is computed only on the Xtream tab; null there means a required field is blank,
        // and null on the M3U tab routes the launch to signInM3u.
        val creds = if (tab == LoginTab.XTREAM) xtreamCredentials(server, port, username, password) else null
        formError = when {
            tab == LoginTab.XTREAM && creds == null -> emptyXtream
            tab == LoginTab.M3U && playlistUrl.isBlank() -> emptyM3u
            else -> null
        }
        // A valid form also sets formError back to null, which clears an earlier message before
        // the request starts.
        if (formError != null) return
        busy = true
        scope.launch {
            // Both paths save the login and pass the profile name as typed, even when blank.
            val ok = if (creds != null) Session.signIn(creds, save = true, profileName = profileName)
            else Session.signInM3u(playlistUrl, save = true, profileName = profileName)
            // busy is cleared whatever the result, so a failed sign-in re-enables the button, and
            // the reason then shows through Session.signInError.
            busy = false
            if (ok) onContinue()
        }
    }

    Row(Modifier.fillMaxSize().background(Tokens.bg0)) {
        BrandPanel(
            headline = trOr("login_headline", "All your channels, one place."),
            sub = trOr("login_sub", "Sign in with the details your provider gave you."),
            features = listOf(
                "▶" to trOr("login_feature_live", "Live TV with its guide"),
                "★" to trOr("login_feature_vod", "Movies and series on demand"),
                "⤓" to trOr("login_feature_profiles", "Several playlists, one tap apart"),
            ),
            modifier = Modifier.weight(1f),
        )
        Column(
            Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()).padding(48.dp)
                .widthIn(max = 560.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Switching tabs clears only the validation message; typed values stay and come
                // back when the user returns to a tab.
                EntryTab(trOr("login_tab_xtream", "Xtream Codes"), tab == LoginTab.XTREAM) { tab = LoginTab.XTREAM; formError = null }
                EntryTab(trOr("login_tab_m3u", "M3U link"), tab == LoginTab.M3U) { tab = LoginTab.M3U; formError = null }
                EntryTab(trOr("login_tab_playlists", "My playlists"), tab == LoginTab.PLAYLISTS) { tab = LoginTab.PLAYLISTS; formError = null }
            }
            Spacer(Modifier.height(24.dp))
            when (tab) {
                LoginTab.XTREAM -> {
                    EntryField(trOr("login_server", "Server"), server, { server = it }, "http://provider.example", "🌐",
                        keyboardType = KeyboardType.Uri)
                    // Only digits are kept, so port.toIntOrNull in xtreamCredentials fails only on
                    // an empty field or a number too large for Int.
                    EntryField(trOr("login_port", "Port"), port, { port = it.filter(Char::isDigit) }, "8080", "#",
                        keyboardType = KeyboardType.Number)
                    EntryField(trOr("login_username", "Username"), username, { username = it }, "", "👤")
                    EntryField(trOr("login_password", "Password"), password, { password = it }, "", "🔒",
                        isPassword = true, showPasswordToggle = true)
                }
                LoginTab.M3U -> EntryField(trOr("login_url", "Playlist address"), playlistUrl, { playlistUrl = it },
                    "http://provider.example/get.php?…", "🔗", keyboardType = KeyboardType.Uri)
                // Inside verticalScroll the available height is unbounded, so the box fixes it at
                // 420 dp.
                LoginTab.PLAYLISTS -> Box(Modifier.fillMaxWidth().height(420.dp)) { DevicePlaylistsScreen(onOpen = onContinue) }
            }
            // The profile name, the error and the sign-in button belong only to the two sign-in
            // tabs.
            if (tab != LoginTab.PLAYLISTS) {
                EntryField(trOr("login_profile_name", "Profile name (optional)"), profileName, { profileName = it }, "",
                    "✎", imeAction = ImeAction.Done, onImeAction = ::submit)
                (formError ?: Session.signInError)?.let {
                    Text(it, color = Tokens.danger, fontSize = 14.sp, modifier = Modifier.padding(bottom = 12.dp))
                }
                PillButton(
                    if (busy) trOr("login_signing_in", "Signing in…") else trOr("login_sign_in", "Sign in"),
                    primary = true,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    onClick = ::submit,
                )
            }
            Spacer(Modifier.height(16.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                LinkText(trOr("login_have_code", "I have an activation code"), onShowActivation)
            }
        }
    }
}

/**
 * The login typed into the form, or null when the server, username or password is blank. The
 * server may carry its scheme and port ("https://host:8443"); a typed port wins over it.
 */
internal fun xtreamCredentials(server: String, port: String, username: String, password: String): XtreamCredentials? {
    // The username is trimmed further down but the password is passed as typed, so spaces in a
    // password are kept.
    if (server.isBlank() || username.isBlank() || password.isBlank()) return null
    // Trailing slashes are removed first, so "host/" and "host" give the same host.
    val trimmed = server.trim().trimEnd('/')
    val https = trimmed.startsWith("https://", ignoreCase = true)
    val authority = trimmed.substringAfter("://").substringBefore('/')
    val host = authority.substringBefore(':')
    val p = port.toIntOrNull() ?: authority.substringAfter(':', "").toIntOrNull() ?: if (https) 443 else 80
    return XtreamCredentials(host, p, username.trim(), password, https)
}
