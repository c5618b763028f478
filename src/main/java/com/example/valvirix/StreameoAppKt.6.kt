package com.example.valvirix

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.nav.Navigator
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.nav.channelTitle
import com.example.valvirix.ui.screens.ActivationScreen
import com.example.valvirix.ui.screens.BrowseScreen
import com.example.valvirix.ui.screens.ClassicHomeScreen
import com.example.valvirix.ui.screens.DetailScreen
import com.example.valvirix.ui.screens.DevicePlaylistsScreen
import com.example.valvirix.ui.screens.DownloadsScreen
import com.example.valvirix.ui.screens.FavoritesScreen
import com.example.valvirix.ui.screens.FollowingScreen
import com.example.valvirix.ui.screens.GuideScreen
import com.example.valvirix.ui.screens.HiddenScreen
import com.example.valvirix.ui.screens.HomeContentScreen
import com.example.valvirix.ui.screens.HomeScreen
import com.example.valvirix.ui.screens.HomeSectionsScreen
import com.example.valvirix.ui.screens.KidsScreen
import com.example.valvirix.ui.screens.LanguageScreen
import com.example.valvirix.ui.screens.LoginScreen
import com.example.valvirix.ui.screens.MultiviewScreen
import com.example.valvirix.ui.screens.NotificationsScreen
import com.example.valvirix.ui.screens.OnboardingScreen
import com.example.valvirix.ui.screens.ParentalScreen
import com.example.valvirix.ui.screens.PlayerScreen
import com.example.valvirix.ui.screens.ProfilesScreen
import com.example.valvirix.ui.screens.RemindersScreen
import com.example.valvirix.ui.screens.SearchScreen
import com.example.valvirix.ui.screens.SettingsScreen
import com.example.valvirix.ui.screens.SpeedTestScreen
import com.example.valvirix.ui.screens.VodBrowseScreen
import com.example.valvirix.ui.screens.WhatsNewScreen

// Draws the screen for the current navigation destination.
@Composable
private fun ContentArea(nav: Navigator, classicTileOpens: MutableIntState, s: Screen) {
    // Writes to tileOpens go straight into the caller's MutableIntState, so the count survives
    // recomposition of this area.
    var tileOpens by classicTileOpens
    when (s) {
        Screen.Home -> {
            // Honour the Home-layout setting.
            if (Session.homeStyle == com.example.valvirix.data.HomeStyle.Classic) {
                // The Live, Movies and Series tiles clear pendingCategoryOpen before switching
                // tab, so a category left over from an earlier rail or alert is not carried into a
                // plain tab open. Only these three tiles bump tileOpens; the pushed screens do
                // not.
                ClassicHomeScreen(
                    onLive = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Live); tileOpens++
                    },
                    onMovies = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Movies); tileOpens++
                    },
                    onSeries = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Series); tileOpens++
                    },
                    onGuide = { nav.push(Screen.Guide) },
                    onFavorites = { nav.push(Screen.Favorites) },
                    onChannel = { c -> nav.push(Screen.PlayChannel(c)) },
                    onDownloads = { nav.push(Screen.Downloads) },
                    onSearch = { nav.push(Screen.Search) },
                    onSettings = { nav.push(Screen.Settings) },
                    onProfiles = { nav.push(Screen.Activation) }
                )
            } else {
                // Opening a single channel from Home resets the zap list to just that channel at
                // index 0, so zapping does not walk a list left by an earlier browse.
                HomeScreen(
                    onOpenTitle = { t -> nav.push(Screen.Detail(t)) },
                    // Play the title directly instead of opening Detail; a live
                    // title plays its first channel.
                    onOpenTitlePlay = { t ->
                        if (t.isPlayableVod()) nav.push(Screen.Player(t))
                        else t.channels.firstOrNull()?.let {
                            // A live title with no channels does nothing here, because firstOrNull
                            // gives null and nothing is pushed.
                            nav.push(Screen.PlayChannel(it))
                        }
                    },
                    onOpenRail = { rail ->
                        Session.pendingCategoryOpen = rail.id
                        nav.selectTab(Screen.Live)
                    },
                    onOpenChannel = { c ->
                        Session.zapList = listOf(c); Session.zapIndex = 0
                        nav.push(Screen.PlayChannel(c))
                    },
                    onSeeAllLive = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Live)
                    },
                    onSeeAllMovies = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Movies)
                    },
                    onSeeAllSeries = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Series)
                    }
                )
            }
        }
        // Movies and Series use the same VodBrowseScreen and differ only in kind. onOpenMovie and
        // onPlayMovie also serve series titles.
        Screen.Movies -> {
            VodBrowseScreen(
                kind = com.example.valvirix.ui.screens.BrowseKind.MOVIES,
                onOpenMovie = { t -> nav.push(Screen.Detail(t)) },
                onPlayMovie = { t -> nav.push(Screen.Player(t)) }
            )
        }
        Screen.Series -> {
            VodBrowseScreen(
                kind = com.example.valvirix.ui.screens.BrowseKind.SERIES,
                onOpenMovie = { t -> nav.push(Screen.Detail(t)) },
                onPlayMovie = { t -> nav.push(Screen.Player(t)) }
            )
        }
        // When zapping from Live, the index is clamped at 0. If the channel's id is not in the
        // list, indexOfFirst gives -1 and playback starts from the first entry. An empty list
        // still gives index 0.
        Screen.Live -> BrowseScreen(
            kind = com.example.valvirix.ui.screens.BrowseKind.LIVE,
            onOpenTitle = { t -> nav.push(Screen.Detail(t)) },
            onPlayChannel = { c -> nav.push(Screen.PlayChannel(c)) },
            onOpenGuide = { nav.push(Screen.Guide) },
            onZapChannel = { c, list ->
                Session.zapList = list
                Session.zapIndex = list.indexOfFirst { it.id == c.id }.coerceAtLeast(0)
                nav.push(Screen.PlayChannel(c))
            },
            onNavigateHref = { title, href ->
                // "/m/{id}" opens that movie category, "/s/{id}" the series
                // tab; anything else is ignored.
                val m = Regex("""^/m/(\d+)$""").matchEntire(href)
                when {
                    // matchEntire needs the whole href to match, so "/m/12" selects category "12"
                    // and "/m/12x" falls through to the ignored branch.
                    m != null -> {
                        val id = m.groupValues[1]
                        // The link's title is stored as the category's display name.
                        Session.setSelectedMovieCategory(id, title)
                        nav.selectTab(Screen.Movies)
                    }
                    // The series id is checked for digits but never used; only the tab changes.
                    Regex("""^/s/(\d+)$""").matches(href) -> {
                        nav.selectTab(Screen.Series)
                    }
                    else -> { /* unknown scheme — ignore */ }
                }
            },
            onOpenMulti = { nav.push(Screen.Multiview) }
        )
        Screen.Search -> SearchScreen(
            onOpenTitle = { t -> nav.push(Screen.Detail(t)) },
            onOpenChannel = { c -> nav.push(Screen.PlayChannel(c)) }
        )
        Screen.Settings -> SettingsScreen(
            onLogin = { nav.push(Screen.Login) },
            onActivate = { nav.push(Screen.Activation) },
            onParental = { nav.push(Screen.Parental) },
            onDownloads = { nav.push(Screen.Downloads) },
            onFavorites = { nav.push(Screen.Favorites) },
            onFollowing = { nav.push(Screen.Following) },
            onKids = { nav.push(Screen.Kids) },
            onHidden = { nav.push(Screen.Hidden) },
            onOnboarding = { nav.push(Screen.Onboarding) },
            onProfiles = { nav.push(Screen.Profiles) },
            onDevices = { nav.push(Screen.DevicePlaylists) },
            onLanguage = { nav.push(Screen.Language) },
            onReminders = { nav.push(Screen.Reminders) },
            onWhatsNew = { nav.push(Screen.WhatsNew) },
            onHomeContent = { nav.push(Screen.HomeContent) },
            onHomeSections = { nav.push(Screen.HomeSections) },
            onSpeedTest = { nav.push(Screen.SpeedTest) },
            onAgeCheck = { nav.push(Screen.AgeCheck) }
        )
        Screen.Guide -> GuideScreen(
            onPlayChannel = { c -> nav.push(Screen.PlayChannel(c)) },
            onPlayProgram = { t, label ->
                nav.push(Screen.Player(title = t, label = label))
            }
        )
        // Login and Activation both finish by selecting the Home tab instead of going back, so the
        // screen they were opened from is not returned to.
        Screen.Login -> LoginScreen(
            onContinue = { nav.selectTab(Screen.Home) },
            onActivationCode = { nav.push(Screen.Activation) }
        )
        Screen.Activation -> ActivationScreen(
            onContinue = { nav.selectTab(Screen.Home) },
            onLogin = { nav.push(Screen.Login) }
        )
        Screen.Parental -> ParentalScreen(onBack = { nav.back() })
        Screen.AgeCheck -> com.example.valvirix.ui.screens.AgeCheckScreen(
            onBack = { nav.back() }
        )
        Screen.Downloads -> DownloadsScreen(onPlay = { t -> nav.push(Screen.Player(t)) })
        // Any href that is neither "/m/{digits}" nor "/s/{digits}" opens a Detail built from the
        // href. Its id is "deep:" plus href.hashCode(), which can be negative, for example
        // "deep:-42". Two different hrefs can share that id. The href is reused as the channel id,
        // name and url.
        Screen.Notifications -> NotificationsScreen(
            onOpen = { href ->
                // Route an alert's href to the matching content.
                val m = Regex("""^/m/(\d+)$""").matchEntire(href)
                when {
                    // Alerts carry no category name, so null is passed in place of a title.
                    m != null -> { Session.setSelectedMovieCategory(m.groupValues[1], null); nav.selectTab(Screen.Movies) }
                    Regex("""^/s/\d+$""").matches(href) -> nav.selectTab(Screen.Series)
                    else -> nav.push(Screen.Detail(Title(
                        id = "deep:" + href.hashCode(),
                        name = href,
                        kind = "movie",
                        channels = listOf(Channel(id = href, name = href, epoch = "", url = href))
                    )))
                }
            },
            onOpenCard = { _ -> }
        )
        // pendingCategoryOpen is set before the tab switch, so it is already in place when the
        // chosen tab is shown.
        Screen.Following -> FollowingScreen(
            onOpen = { tab, categoryId ->
                Session.pendingCategoryOpen = categoryId
                nav.selectTab(tab)
            },
            onOpenCard = { card -> nav.pushUrl(card) }
        )
        Screen.Favorites -> FavoritesScreen(
            onOpenMovie = { t -> nav.push(Screen.Detail(t)) },
            onOpenChannel = { c -> nav.push(Screen.PlayChannel(c)) }
        )
        Screen.Kids -> KidsScreen(onGuide = { nav.push(Screen.Parental) })
        Screen.Hidden -> HiddenScreen()
        Screen.Profiles -> ProfilesScreen(
            onManage = { nav.push(Screen.Login) },
            onBack = { nav.back() }
        )
        Screen.DevicePlaylists -> DevicePlaylistsScreen(onOpen = { nav.selectTab(Screen.Home) })
        Screen.Language -> LanguageScreen()
        Screen.Reminders -> RemindersScreen()
        Screen.HomeContent -> HomeContentScreen()
        Screen.HomeSections -> HomeSectionsScreen()
        Screen.SpeedTest -> SpeedTestScreen()
        Screen.Multiview -> MultiviewScreen(
            onBack = { nav.back() },
            onPlay = { c -> nav.push(Screen.PlayChannel(c)) }
        )
        Screen.WhatsNew -> WhatsNewScreen(onPlay = { t -> nav.push(Screen.Detail(t)) })
        Screen.Onboarding -> OnboardingScreen(onDone = { nav.back() })
        is Screen.Detail -> DetailScreen(
            title = s.title,
            onPlay = { t, label, playlist, idx ->
                nav.push(Screen.Player(title = t, label = label, playlist = playlist, playlistIndex = idx))
            },
            onOpenTitle = { t -> nav.push(Screen.Detail(t)) },
            onBack = { nav.back() },
            onPlayFromStart = { t, playlist, idx ->
                nav.push(Screen.Player(title = t, playlist = playlist, playlistIndex = idx, resumeDirectly = false))
            }
        )
        is Screen.Player -> PlayerScreen(
            title = s.title,
            label = s.label,
            onBack = { nav.back() },
            playlist = s.playlist,
            startIndex = s.playlistIndex,
            resumeDirectly = s.resumeDirectly
        )
        is Screen.PlayChannel -> {
            // The label joins name, number and "Live", for example "News · 5 · Live". The zap list
            // comes from the destination itself, not from Session.zapList.
            val ch = s.channel
            PlayerScreen(
                title = channelTitle(ch),
                label = "${ch.name} · ${ch.number} · Live",
                onBack = { nav.back() },
                zapList = s.zapList
            )
        }
    }
}
