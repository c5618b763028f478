package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.valvirix.data.Session
import com.example.valvirix.data.XtreamContentRepository
import com.example.valvirix.domain.Category
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.SystemBackHandler
import com.example.valvirix.ui.components.closeOnBackKey
import com.example.valvirix.ui.components.keepFocusInside
import com.example.valvirix.ui.components.notARemoteStop
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Whether a category opens the actions sheet. Guide entries and the
 * repository's synthetic buckets (XtreamContentRepository.SYNTHETIC_BUCKETS)
 * don't.
 */
fun Category.takesCategoryMenu(): Boolean =
    !isGuide && label !in XtreamContentRepository.SYNTHETIC_BUCKETS

/**
 * Drives a [CategoryMenu]: performs its requested refocus and shows the
 * actions sheet for the category it has open.
 */
@Composable
internal fun CategoryMenuHost(
    menu: CategoryMenu,
    onOpen: (String) -> Unit,
    onHide: (String) -> Unit = Session::toggleHiddenCategory,
) {
    // Keyed on refocusOn, so a new request restarts the loop. Setting it back to null below also
    // restarts the effect, which then exits on the next line.
    LaunchedEffect(menu.refocusOn) {
        val id = menu.refocusOn ?: return@LaunchedEffect
        // The row's focus target may only attach after a later frame, so each
        // attempt waits for a frame first, and the loop stops once focus lands.
        var frame = 0
        while (frame < REFOCUS_FRAMES) {
            withFrameNanos { }
            // A throw from requestFocus counts as a miss, the same as a false return. The loop
            // then tries again on the next frame, for at most REFOCUS_FRAMES frames.
            if (runCatching { menu.requester(id).requestFocus() }.getOrDefault(false)) {
                break
            }
            frame++
        }
        // Clear the request whether or not focus landed.
        menu.refocusOn = null
    }

    val openLabel = menu.openFor
    if (openLabel != null) {
        // The sheet exists only while openFor is non-null. On hide, hideTarget is read before
        // onHide runs, so close gets the value from before the hide, not the hidden label.
        CategoryActionsSheet(
            label = openLabel,
            onOpen = {
                menu.close(openLabel)
                onOpen(openLabel)
            },
            onHide = {
                val next = menu.hideTarget
                onHide(openLabel)
                menu.close(next)
            },
            onDismiss = { menu.close(openLabel) },
        )
    }
}

// Frames to try the refocus before giving up.
private const val REFOCUS_FRAMES = 12

/**
 * Modal sheet with Open, Hide and Cancel. System back, the back key, a scrim click and Cancel all
 * end in onDismiss.
 */
@Composable
fun CategoryActionsSheet(
    label: String,
    onOpen: () -> Unit,
    onHide: () -> Unit,
    onDismiss: () -> Unit,
) {
    // System back dismisses the sheet as well.
    SystemBackHandler(true, onDismiss)
    // Full-screen scrim. A click anywhere outside the panel dismisses the sheet.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Tokens.scrimPlate)
            .closeOnBackKey(onDismiss)
            .notARemoteStop()
            .tvClickable(
            interactionSource = remember { MutableInteractionSource() },
            onClick = onDismiss,
        ),
        contentAlignment = Alignment.Center,
    ) {
        // keepFocusInside keeps remote focus on the panel's buttons while the sheet is open.
        Column(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .clip(RoundedCornerShape(Radius.m))
                .background(Color(0xF20E1014))
                .padding(24.dp)
                .keepFocusInside()
                .notARemoteStop()
                .tvClickable(
                interactionSource = remember { MutableInteractionSource() },
                // Swallows clicks on the panel so they don't reach the scrim.
                onClick = {},
            ),
        ) {
            Text(
                label,
                style = Type.rowTitle,
                color = Tokens.white,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            val openFocus = remember { FocusRequester() }
            // Runs once when the sheet enters composition, putting initial focus on Open. If that
            // fails, the sheet still shows, just without initial focus.
            LaunchedEffect(Unit) { runCatching { openFocus.requestFocus() } }
            PillButton(
                label = tr("cat_menu_open"),
                onClick = onOpen,
                modifier = Modifier.focusRequester(openFocus),
            )
            Box(Modifier.padding(top = 10.dp)) {
                PillButton(tr("cat_menu_hide"), onClick = onHide)
            }
            // Tells the user how a hidden category can be brought back.
            Text(
                tr("cat_menu_hide_note"),
                style = Type.caption,
                color = Tokens.text3,
                modifier = Modifier.padding(top = 10.dp),
            )
            Box(Modifier.padding(top = 14.dp)) {
                PillButton(tr("common_cancel"), onClick = onDismiss)
            }
        }
    }
}
