/*
 * Kids-mode settings screen: it loads the category labels of the unfiltered live, movie and series
 * catalogues, drops the pseudo-filter labels and repeats, and lists them under one header per
 * content kind. Session holds all the state. Each row reads its checked state from
 * Session.kidsAllowedFor and a tap calls Session.toggleKidsAllowed, so the screen keeps nothing of
 * its own. The top rows switch kids mode itself and open the PIN through onGuide.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.KidsContentType
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Kids mode: the switch, and per kind the categories a child may see while it is on (nothing
 * is allowed until picked). [onGuide] opens the parental PIN that guards these settings.
 */
@Composable
fun KidsScreen(onGuide: () -> Unit) {
    // The unfiltered catalogue, so every category can be allowed whatever the current filters.
    val cats by produceState(emptyList<Pair<KidsContentType, String>>(), Session.baseRepository) {
        // All three repository calls sit in one runCatching, so a failure in any of them empties
        // the whole list and the screen shows bare headers. The produceState key reloads the list
        // when Session.baseRepository is replaced.
        value = runCatching {
            val base = Session.baseRepository
            // Each label is paired with its kind, so the same label under two kinds stays two
            // rows. distinct only merges repeats within one kind: a LIVE "Kids" and a MOVIES
            // "Kids" both remain, but two LIVE "Kids" collapse into one.
            base.liveCategories().map { KidsContentType.LIVE to it.label } +
                base.movieCategories().map { KidsContentType.MOVIES to it.label } +
                base.seriesCategories().map { KidsContentType.SERIES to it.label }
        }.getOrDefault(emptyList()).filterNot { it.second in KIDS_PSEUDO }.distinct()
    }
    LazyColumn(
        Modifier.fillMaxSize().padding(start = stagePad(), end = stagePad()),
        contentPadding = PaddingValues(top = 64.dp, bottom = 48.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Column(Modifier.padding(bottom = 12.dp)) {
                Text(trOr("kd_title", "Kids mode"), color = Tokens.white, style = Type.screenTitle)
                Text(
                    trOr("kd_blurb", "While kids mode is on, only the categories picked below show, and settings ask for the parental PIN."),
                    Modifier.padding(top = 4.dp), color = Tokens.text3, style = Type.caption,
                )
            }
        }
        // The tap reads Session.kidsMode at click time and writes its negation.
        item { PickRow(trOr("kd_on", "Kids mode on"), Session.kidsMode, { Session.setKidsMode(!Session.kidsMode) }) }
        item {
            Row(Modifier.padding(top = 4.dp, bottom = 8.dp)) {
                BrowseChip(trOr("kd_pin", "Parental PIN"), false, onGuide)
            }
        }
        // Each entry of KidsContentType gets a header even when it has no categories.
        // KIDS_HEADERS.getValue throws for an entry without a mapping, so every kind needs a key
        // there.
        KidsContentType.entries.forEach { type ->
            item { GroupHeader(tr(KIDS_HEADERS.getValue(type)), top = 10.dp) }
            // The key joins the kind and the label, and it is unique only because of the distinct
            // above; duplicate keys in a lazy list are an error.
            items(cats.filter { it.first == type }, key = { "${it.first}:${it.second}" }) { (_, label) ->
                PickRow(label, label in Session.kidsAllowedFor(type), { Session.toggleKidsAllowed(type, label) })
            }
        }
    }
}

/**
 * Translation keys passed to tr for each kind's header.
 */
private val KIDS_HEADERS = mapOf(
    KidsContentType.LIVE to "nav_live",
    KidsContentType.MOVIES to "nav_movies",
    KidsContentType.SERIES to "nav_series",
)

// Filters of the repository, not categories a parent picks.
private val KIDS_PSEUDO = setOf("TV Guide", "Favorites", "All Channels", "All Movies", "All Series")
