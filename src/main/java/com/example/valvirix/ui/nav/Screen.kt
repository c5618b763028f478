package com.example.valvirix.ui.nav

import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title

/**
 * App destinations.
 * Most are singletons; Detail, Player and PlayChannel carry their payload.
 */
sealed interface Screen {
    /**
     * Sealed, so an exhaustive when over Screen stops compiling until each newly added destination
     * is handled. Data objects compare equal to themselves and print their own name, so no equals
     * or toString is needed.
     */
    data object Home : Screen
    data object Live : Screen
    data object Movies : Screen
    data object Series : Screen
    data object Search : Screen
    data object Settings : Screen
    data object Guide : Screen
    data object Login : Screen
    data object Activation : Screen
    data object Parental : Screen
    data object AgeCheck : Screen
    data object Downloads : Screen
    data object Notifications : Screen
    data object Following : Screen
    data object Favorites : Screen
    data object Kids : Screen
    data object Hidden : Screen
    data object Profiles : Screen
    data object DevicePlaylists : Screen
    data object Language : Screen
    data object Onboarding : Screen
    data object Reminders : Screen

    /** What's New screen. */
    data object WhatsNew : Screen

    /** Home content screen. */
    data object HomeContent : Screen

    /** Home sections screen. */
    data object HomeSections : Screen

    /** Connection speed test utility. */
    data object SpeedTest : Screen

    /**
     * Data class equality defers to Title's equals, so two Detail destinations count as the same
     * whenever their titles compare equal.
     */
    data class Detail(val title: Title) : Screen
    /** [label] is an optional label for the title. */
    data class Player(
        val title: Title,
        val label: String? = null,
        /** Ordered playlist this title came from. Empty by default. */
        val playlist: List<Title> = emptyList(),
        val playlistIndex: Int = 0,
        val resumeDirectly: Boolean = false,
    ) : Screen
    /** The multi-view player. */
    data object Multiview : Screen

    /**
     * The channel player, with its zap list. [zapList] defaults empty.
     */
    data class PlayChannel(
        val channel: Channel,
        val zapList: List<Channel> = emptyList(),
    ) : Screen
}
