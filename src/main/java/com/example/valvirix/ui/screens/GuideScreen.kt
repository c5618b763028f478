package com.example.valvirix.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Log
import com.example.valvirix.data.Session
import com.example.valvirix.data.XtreamContentRepository
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.entrance
import com.example.valvirix.ui.components.pageGutter
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

private const val TAG = "Guide"

/**
 * TV guide screen: filter chips for "All Channels", "Favorites" and each live category,
 * Channel / Now / Next / Later column headers and the channel list for the selected filter.
 */
@Composable
fun GuideScreen(
    onPlay: (Channel) -> Unit,
    onOpenTitle: ((Title, String) -> Unit)? = { _, _ -> },
) {
    val first = remember { FocusRequester() }
    // requestFocus throws when no focusable node holds this requester yet, for example while the
    // list is still loading or empty. The failure is swallowed so the screen still opens, just
    // without initial focus.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }

    val compact = LocalIsCompact.current

    val signedIn = Session.isSignedIn()
    var filter by remember { mutableStateOf("All Channels") }

    // Favourite channel ids; a change re-fetches the channel list.
    val favIds = Session.favoriteChannelIds

    // Live categories for the filter chips. Empty when signed out / source error.
    // Synthetic buckets are left out of the chips below.
    val cats by produceState(initialValue = emptyList<com.example.valvirix.domain.Category>(), signedIn) {
        if (!signedIn) { value = emptyList(); return@produceState }
        // Same rule as below: cancellation passes through and any other failure becomes an empty
        // chip list.
        value = try { Session.repository.liveCategories() }
        catch (ce: kotlinx.coroutines.CancellationException) { throw ce }
        catch (t: Throwable) { Log.w(TAG, "live categories failed", t); emptyList<com.example.valvirix.domain.Category>() }
    }

    // Channels for the selected filter. Re-fetches whenever the filter or the favourites change.
    //
    // loadingChannels starts as signedIn, so a signed-out guide never shows the loading state.
    var loadingChannels by remember(signedIn, filter, favIds) { mutableStateOf(signedIn) }
    val channels by produceState(initialValue = emptyList<Channel>(), signedIn, filter, favIds) {
        loadingChannels = signedIn
        if (!signedIn) { value = emptyList(); loadingChannels = false; return@produceState }
        value = try {
            // Passing the current favIds ties the result to the same set that keys this fetch.
            if (filter == "Favorites") Session.repository.favoriteChannels(favIds)
            else Session.repository.channels(filter)
        } catch (ce: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown because a change of filter, favourites or sign-in cancels
            // the running fetch. Catching it would log a false failure and publish an empty list
            // for a filter that is no longer selected.
            throw ce
        } catch (t: Throwable) {
            val what = if (filter == "Favorites") "favorite channels" else "channels in \"$filter\""
            Log.w(TAG, "$what failed", t)
            emptyList<Channel>()
        }
        // Reached after both success and failure, because failure yields an empty list instead of
        // throwing. On cancellation the next run sets the flag again.
        loadingChannels = false
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(top = 60.dp),
    ) {
        // Header — screen title + subtitle.
        Column(Modifier.entrance().padding(start = pageGutter(), bottom = 8.dp)) {
            Text(tr("gd_title"), color = Tokens.white, style = Type.screenTitle)
            Text(tr("gd_subtitle"), color = Tokens.text3, style = Type.caption)
        }

        // Category filter chips (All Channels + Favorites + per-category).
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(start = stagePad(), top = 2.dp, end = stagePad(), bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The filter holds fixed untranslated keys while the chip shows translated text, so
            // the selection and the checks below do not depend on the locale.
            FilterChip(tr("gd_all_channels"), selected = filter == "All Channels",
                onClick = { filter = "All Channels" })
            FilterChip("♥ ${tr("browse_favorites")}", selected = filter == "Favorites",
                onClick = { filter = "Favorites" })
            // Category chips store the category label as the filter, which is then passed to
            // channels().
            cats.filter { it.label !in XtreamContentRepository.SYNTHETIC_BUCKETS }.forEach { cat ->
                FilterChip(cat.label, selected = filter == cat.label, onClick = { filter = cat.label })
            }
        }

        // Column headers - channel and the Now / Next / Later columns.
        if (!compact) Row(Modifier.padding(start = stagePad, top = 2.dp, bottom = 6.dp)) {
            // The first three columns have fixed widths (230, 342 and 222 dp), and Later fills the
            // rest. These headers are hidden in the compact layout.
            Text(tr("gd_channel"), color = Tokens.text3, style = Type.caption,
                modifier = Modifier.width(230.dp))
            Text(tr("gd_now"), color = Tokens.text3, style = Type.caption,
                modifier = Modifier.width(342.dp))
            Text(tr("gd_next"), color = Tokens.text3, style = Type.caption,
                modifier = Modifier.width(222.dp))
            Text(tr("gd_later"), color = Tokens.text3, style = Type.caption)
        }

        // Guide rows for the selected filter.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = stagePad(), bottom = 40.dp),
        ) {
            guideListContent(
                loadingChannels = loadingChannels,
                channels = channels,
                filter = filter,
                signedIn = signedIn,
                first = first,
                onPlay = onPlay,
                onOpenTitle = onOpenTitle,
            )
        }
    }
}
