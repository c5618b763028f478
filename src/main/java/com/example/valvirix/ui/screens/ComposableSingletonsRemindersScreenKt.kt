/*
 * Defines the fixed items of the reminders list, each a composable lambda that runs inside a
 * LazyItemScope and is capped at 760dp wide so all items line up in one column. Text comes from
 * the tr and trOr lookups by key. Only two items reach outside the UI: the permission banner's
 * button calls requestExactAlarmAccess when activated, and the empty upcoming text reads
 * Session.remindersScanning each time it composes, so it changes on recomposition.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.data.requestExactAlarmAccess
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import java.util.Locale

/**
 * Each item is a val in an object, so each lambda is created once when the object is initialized
 * and every caller gets that same instance.
 */
internal object ComposableSingletonsRemindersScreenKt {

    // Screen header: title and subtitle
    internal val screenHeader: @Composable LazyItemScope.() -> Unit = {
        Column(
            Modifier
                .fillMaxWidth()
                .widthIn(max = 760.dp)
                .padding(bottom = 14.dp)
        ) {
            // The title and subtitle stack vertically; the subtitle uses the dimmer text3 colour
            // and caption style.
            Text(tr("rm_title"), color = Tokens.white, style = Type.screenTitle)
            Text(tr("rm_subtitle"), color = Tokens.text3, style = Type.caption)
        }
    }

    // Banner asking for exact-alarm permission
    internal val exactAlarmBanner: @Composable LazyItemScope.() -> Unit = {
        val allowInteraction = remember { MutableInteractionSource() }
        val allowFocused by allowInteraction.collectIsFocusedAsState()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 760.dp)
                .padding(bottom = 12.dp)
                .clip(RoundedCornerShape(Radius.m))
                .background(Tokens.accentSoft)
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the hint all the width the button does not take, so a long hint
            // wraps while the button keeps its natural size at the right edge; the end padding
            // keeps a 12dp gap between them.
            Text(
                tr("rm_exact_hint"),
                modifier = Modifier.weight(1f).padding(end = 12.dp),
                color = Tokens.text1,
                fontSize = 13.sp
            )
            // Modifier order matters here. The clip comes before the background so the fill is
            // pill-shaped, and the optional border is drawn over that fill. allowFocused is
            // collected from the same interaction source handed to tvClickable. The padding comes
            // after tvClickable, so the padded area is part of the clickable pill. The click
            // lambda is remembered so the same instance is passed on every recomposition.
            Box(
                Modifier
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(Tokens.accent)
                    // Focus ring only while the button has focus
                    .then(
                        if (allowFocused) Modifier.border(2.dp, Tokens.focusRing, RoundedCornerShape(Radius.pill))
                        else Modifier
                    )
                    .tvClickable(allowInteraction, remember { { requestExactAlarmAccess() } })
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // The label uses accentInk so that it contrasts with the accent fill behind it.
                Text(
                    tr("rm_allow"),
                    color = Tokens.accentInk,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

    /**
     * The empty-state hint is shown when no keywords exist. trOr receives both the key and an
     * English sentence. widthIn(max) is applied before fillMaxWidth, so the text fills the row
     * only up to 760dp.
     */
    internal val noKeywordsText: @Composable LazyItemScope.() -> Unit = {
        Text(
            trOr(
                "rm_no_keywords",
                "No keywords yet \u2014 add one above and any matching programme in the next 7 days will alert you."
            ),
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .padding(top = 4.dp),
            color = Tokens.text3,
            style = Type.body
        )
    }

    /**
     * Locale.ROOT makes the uppercasing independent of the device locale, so rules such as the
     * Turkish dotted i do not change the header text.
     */
    internal val keywordsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            tr("rm_keywords").uppercase(Locale.ROOT),
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            color = Tokens.text3,
            style = Type.overline
        )
    }

    /**
     * This header is styled like the keywords header, but it adds 18dp of top padding to separate
     * the upcoming section from the keyword items above it.
     */
    internal val upcomingHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            tr("rm_upcoming").uppercase(Locale.ROOT),
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .padding(top = 18.dp, bottom = 8.dp),
            color = Tokens.text3,
            style = Type.overline
        )
    }

    // Empty state for upcoming reminders, differs while a scan is running
    internal val noUpcomingText: @Composable LazyItemScope.() -> Unit = {
        Text(
            if (Session.remindersScanning) trOr("rm_scanning", "Checking the guide\u2026") else tr("rm_none"),
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth(),
            color = Tokens.text2,
            style = Type.body
        )
    }
}
