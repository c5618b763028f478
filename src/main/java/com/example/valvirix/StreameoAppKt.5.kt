package com.example.valvirix

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.player.PipEligibility
import com.example.valvirix.player.Player
import com.example.valvirix.player.PlayerHub
import com.example.valvirix.player.updatePipActions
import com.example.valvirix.ui.nav.Navigator
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.screens.LoginScreen

// Small state accessors, disposal effects and navigation callbacks used by the main app shell.

private fun isActivated(onActivation: MutableState<Boolean>): Boolean = onActivation.value

private fun setActivated(onActivation: MutableState<Boolean>, z: Boolean) {
    onActivation.value = z
}

@Composable
private fun authGateContent(onActivation: MutableState<Boolean>) {
    // The first callback is a no-op. The second marks the gate as activated.
    LoginScreen(
        {}, { setActivated(onActivation, true) },
    )
}

private fun currentStillAllowed(liveAnswer: State<() -> Boolean>): () -> Boolean = liveAnswer.value

private fun currentSetSecure(secureSetter: State<(Boolean) -> Unit>): ( (Boolean) -> Unit)= secureSetter.value

private fun kidsGateError(state: MutableState<String>): String = state.value

private fun setKidsGateError(state: MutableState<String>, s: String) {
    state.value = s
}

private fun classicTileOpens(state: MutableIntState): Int = state.intValue

private fun setClassicTileOpens(state: MutableIntState, i: Int) {
    state.intValue = i
}

/**
 * The navigator is cleared on dispose so the shell never keeps one from a composition that has
 * left.
 */
private fun shellEffect(shell: ShellOnScreen, nav: Navigator, scope: DisposableEffectScope): DisposableEffectResult {
    shell.nav = nav
    return scope.onDispose { shell.nav = null }
}

/**
 * Publishes the shared player only while this effect is active and clears it on dispose.
 */
private fun engineEffect(sharedPlayer: Player, scope: DisposableEffectScope): DisposableEffectResult {
    PlayerHub.engine = sharedPlayer
    return scope.onDispose { PlayerHub.engine = null }
}

/**
 * The flag is written before updatePipActions so the refresh sees the new value. Dispose resets it
 * to false and refreshes again.
 */
private fun pipEffect(videoActive: Boolean, scope: DisposableEffectScope): DisposableEffectResult {
    PipEligibility.videoActive = videoActive
    updatePipActions()
    return scope.onDispose {
        PipEligibility.videoActive = false
        updatePipActions()
    }
}

/**
 * Only a failed unlock writes the error. A successful one leaves any earlier message unchanged.
 */
private fun kidsGateSubmit(wrongPin: String, kidsGateError: MutableState<String>, pin: String) {
    if (!Session.unlockKids(pin))
        setKidsGateError(kidsGateError, wrongPin)
}

private fun playChannel5(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun openDetail10(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlayer11(nav: Navigator, it: Title) {
    nav.push(Screen.Player(it))
}

/**
 * Picks the tab from the first item's id prefix. An empty rail gives an empty id and lands on
 * Movies, as does any id without a known prefix.
 */
private fun selectRailTab12(nav: Navigator, rail: Rail) {
    val id = rail.items.firstOrNull()?.id.orEmpty()
    val tab = when {
        id.startsWith("live_") -> Screen.Live
        id.startsWith("series_") -> Screen.Series
        else -> Screen.Movies
    }
    // The Live tab gets null so a label left over from an earlier rail is cleared. For example, a
    // first item "series_7" opens Series with the rail title pending. This is set before
    // selectTab, so it is already in place when the tab is selected.
    Session.pendingCategoryOpen = if (tab != Screen.Live) rail.title else null
    nav.selectTab(tab)
}

private fun playChannel13(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun openDetail17(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlayer18(nav: Navigator, it: Title) {
    nav.push(Screen.Player(it))
}

private fun openDetail19(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlayer20(nav: Navigator, it: Title) {
    nav.push(Screen.Player(it))
}

private fun openDetail21(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun playChannel22(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

/**
 * The list is passed along with the channel so the play screen receives its surrounding channels.
 */
private fun playChannelInList24(nav: Navigator, c: Channel, list: List<Channel>) {
    Session.recordLastChannel(c); nav.push(Screen.PlayChannel(c, list))
}

private fun openPlayerLabeled25(nav: Navigator, title: Title, lbl: String?) {
    nav.push(Screen.Player(title, lbl))
}

private fun openDetail27(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun playChannel28(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun playChannel47(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun openPlayerLabeled48(nav: Navigator, title: Title, lbl: String?) {
    nav.push(Screen.Player(title, lbl))
}

private fun openPlayer55(nav: Navigator, it: Title) {
    nav.push(Screen.Player(it))
}

/**
 * The series is marked seen even when no stub title exists, in which case nothing is pushed.
 */
private fun openSeriesFollow56(nav: Navigator, id: String) {
    Session.markSeriesFollowSeen(id)
    Session.stubTitleForId(id)?.let { nav.push(Screen.Detail(it)) }
}

private fun setDeepLinkTitle57(route: String) {
    Session.pendingDeepLinkTitleId = route
}

private fun selectCategoryTab58(nav: Navigator, tab: Screen, label: String) {
    Session.pendingCategoryOpen = label; nav.selectTab(tab)
}

private fun openStubDetail59(nav: Navigator, id: String) {
    Session.stubTitleForId(id)?.let { t -> nav.push(Screen.Detail(t)) }
}

private fun openDetail60(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun playChannel61(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

/**
 * Unlike the other channel openers, this one does not record the last channel.
 */
private fun playChannelDirect67(nav: Navigator, c: Channel) {
    nav.push(Screen.PlayChannel(c))
}

private fun openDetail68(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlaylist70(nav: Navigator, t: Title, label: String?, playlist: List<Title>, idx: Int) {
    nav.push(Screen.Player(t, label, playlist, idx))
}

private fun openDetail71(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlaylistAutoplay73(nav: Navigator, t2: Title, playlist: List<Title>, idx: Int) {
    nav.push(Screen.Player(t2, null, playlist, idx, true))
}
