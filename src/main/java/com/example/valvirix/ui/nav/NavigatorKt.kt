@file:JvmName("NavigatorKt")

package com.example.valvirix.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind

/** The 4 top-level tabs. */
val TAB_SCREENS = listOf(Screen.Home, Screen.Live, Screen.Movies, Screen.Series)

/** Wrap a [Channel] as a Title the shared player can play. */
fun channelTitle(c: Channel) = Title(
    id = c.id, title = c.name, kind = TitleKind.MOVIE, year = 2026, genres = "", synopsis = "Live TV",
    badge = "LIVE", gradientFrom = c.colorArgb, gradientTo = 0xFF07080AL,
    backdropUrl = "", streamUrl = c.streamUrl,
)

/** Wrap a catch-up Programme of a channel as a Title the player can play from [url]. */
fun catchUpTitle(c: Channel, p: Programme, url: String) = Title(
    id = "catchup_${c.id}_${p.start}", title = c.name, kind = TitleKind.MOVIE, year = 2026, genres = "",
    synopsis = p.title, badge = "CATCHUP", gradientFrom = c.colorArgb,
    gradientTo = 0xFF07080AL, backdropUrl = "", streamUrl = url,
)

/** True for the top-level tabs. */
fun Screen.isTab(): Boolean = this in TAB_SCREENS

/** Stable per-screen route key. */
fun screenRouteKey(s: Screen): String = when (s) {
    is Screen.Detail -> "detail:${s.title.id}"
    is Screen.Player -> "player"
    is Screen.PlayChannel -> "playChannel:${s.channel.id}"
    else -> s::class.simpleName ?: "screen"
}

/** True when back on a non-Home tab or on Settings, with nothing on the stack, should lead Home. */
fun backLeadsHome(canGoBack: Boolean, current: Screen): Boolean =
    !canGoBack && current != Screen.Home && (current.isTab() || current == Screen.Settings)

/**
 * remember keeps one Navigator while this call stays in the composition, so the current screen and
 * back-stack survive recomposition. Without it, each recomposition would build a fresh Navigator
 * on Screen.Home with an empty stack. remember does not survive configuration change, so history
 * is lost then.
 */
@Composable
fun rememberNavigator(): Navigator = remember { Navigator() }
