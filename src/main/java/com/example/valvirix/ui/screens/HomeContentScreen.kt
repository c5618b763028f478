/*
 * Lets the user pick which categories of one kind (live, movies or series) appear as home content.
 * The selected kind drives a produceState fetch from Session.repository. Synthetic and guide
 * entries are dropped from the result, and the rest are shown as toggle rows whose picked state
 * comes from that kind's id set in Session. Tapping a kind chip changes `kind`, which restarts the
 * fetch. Tapping a row calls the matching Session toggle for the current kind.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.valvirix.data.Log
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Category
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

import java.util.concurrent.CancellationException

/**
 * Matched exactly against Category.label, so a real category whose label equals one of these
 * strings is hidden as well.
 */
private val SYNTHETIC_HOME_LABELS = setOf("All Movies", "All Series", "All Channels", "Favorites", "TV Guide")

@Composable
fun HomeContentScreen() {
    // Held only in remembered local state, so the screen starts on LIVE each time it enters
    // composition.
    var kind by remember { mutableStateOf(HomeKind.LIVE) }

    // Reload whenever the tab or the sign-in state changes (cats == null means not yet fetched).
    // A failed fetch is logged and yields an empty list.
    val cats by produceState<List<Category>?>(null, kind, Session.isSignedIn()) {
        // Resetting to null makes the list render empty while the new kind loads, instead of
        // showing the previous kind's categories.
        value = null
        val what = "${kind.key} categories"
        val result = try {
            Result.success(
                when (kind) {
                    HomeKind.LIVE -> Session.repository.liveCategories()
                    HomeKind.MOVIES -> Session.repository.movieCategories()
                    HomeKind.SERIES -> Session.repository.seriesCategories()
                }
            )
        } catch (c: CancellationException) {
            // Rethrown so that cancellation, for example when the kind or sign-in key changes
            // mid-fetch, is neither logged as a failure nor written into value.
            throw c
        } catch (t: Throwable) {
            Log.w("HomeContent", "$what failed", t)
            Result.failure(t)
        }
        // A failed fetch and an empty category list look the same to the UI.
        value = result.getOrDefault(emptyList())
    }
    val list = cats ?: emptyList()
    // Synthetic entries (All Channels / Movies / Series / Favorites / TV Guide) and guide categories
    // are filters, not real categories, so they are not offered as home content options.
    val real = list.filterNot { it.isGuide || it.label in SYNTHETIC_HOME_LABELS }
    // Both the picked flags and the header count come from this set.
    val ids = when (kind) {
        HomeKind.LIVE -> Session.homeLiveCategoryIds
        HomeKind.MOVIES -> Session.homeMovieCategoryIds
        HomeKind.SERIES -> Session.homeSeriesCategoryIds
    }

    // Title and kind chips on top; the PickRow list below scrolls.
    Column(
        Modifier
            .fillMaxSize()
            .padding(top = 64.dp),
    ) {
        Column(Modifier.padding(start = stagePad(), end = stagePad())) {
            Text(tr("set_home_content"), color = Tokens.white, style = Type.screenTitle)
            // The count is the raw set size, not the number of visible rows, so ids for filtered
            // or missing categories are still counted. For example, three ids show as "3 "
            // followed by the translated suffix, and an empty set shows the automatic label.
            val count = if (ids.isEmpty()) tr("home_content_auto") else "${ids.size} ${tr("home_content_selected")}"
            Text(count, Modifier.padding(top = 2.dp, bottom = 12.dp), color = Tokens.text3, style = Type.caption)
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                HomeKind.entries.forEach { k ->
                    val onKindClick = remember(k) { { kind = k } }
                    KindChip(tr(k.labelKey), k == kind, onKindClick)
                }
            }
        }

        LazyColumn(
            Modifier.fillMaxSize().padding(start = stagePad(), top = 12.dp, end = stagePad()),
            contentPadding = PaddingValues(bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Rows are keyed by position, because no key is passed to items.
            items(real) { cat ->
                val picked = cat.id in ids
                // Keying on kind makes the lambda capture the current tab. Without it, a row
                // reused after a tab switch would toggle the old kind's set.
                val onToggle = remember(kind, cat.id) {
                    {
                        when (kind) {
                            HomeKind.LIVE -> Session.toggleLiveCategory(cat.id)
                            HomeKind.MOVIES -> Session.toggleMovieCategory(cat.id)
                            HomeKind.SERIES -> Session.toggleSeriesCategory(cat.id)
                        }
                    }
                }
                PickRow(cat.label, picked, onToggle)
            }
        }
    }
}

@Composable
private fun KindChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // One interaction source feeds both tvClickable and the focus state, so the chip reacts to the
    // focus that its own clickable receives.
    val ix = remember { MutableInteractionSource() }
    val foc by ix.collectIsFocusedAsState()
    Box(
        Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(if (selected || foc) Tokens.white else Tokens.materialFill)
            .tvClickable(ix, onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) { Text(label, color = if (selected || foc) Tokens.bg0 else Tokens.text2, style = Type.meta) }
}
