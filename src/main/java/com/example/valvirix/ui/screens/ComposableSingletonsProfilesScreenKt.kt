/*
 * Holds reusable parts of a profiles screen as composable lambdas in one object. The header and
 * empty-state text extend LazyItemScope, so callers place them as lazy-list items. The add tile
 * and close button extend BoxScope, take a Boolean and draw inside a Box. Strings come by key
 * through tr, and colours, radii and styles come from the theme.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Keeping each lambda in a val of this object means one instance is reused at every call site
 * rather than rebuilt per composition.
 */
internal object ComposableSingletonsProfilesScreenKt {

    // Header: screen title and subtitle.
    internal val screenHeader: @Composable LazyItemScope.() -> Unit = {
        Column {
            // Size and weight come from the shared screen-title style rather than being set here.
            Text(text = tr("pf_title"), color = Tokens.white, style = Type.screenTitle)
            // The 680dp cap stops the subtitle from stretching across wide screens, and the 8dp
            // above and 16dp below space it from the title and from the next item.
            Text(
                text = tr("pf_subtitle"),
                color = Tokens.text2,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 16.dp).widthIn(max = 680.dp),
            )
        }
    }

    // Shown when there are no profiles.
    internal val noProfilesText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = tr("pf_empty"),
            color = Tokens.text3,
            fontSize = 15.sp,
            modifier = Modifier.padding(bottom = 12.dp),
        )
    }

    // Add-profile tile.
    internal val addProfileTile: @Composable BoxScope.(Boolean) -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            modifier = Modifier.fillMaxWidth()
                .background(color = Tokens.accentSoft, shape = RoundedCornerShape(Radius.m))
                .border(width = 1.dp, color = Tokens.accent, shape = RoundedCornerShape(Radius.m))
                .padding(16.dp),
        ) {
            // Clip comes before background so that the accent fill takes the rounded shape of the
            // 44dp square.
            Box(
                modifier = Modifier.size(44.dp)
                    .clip(shape = RoundedCornerShape(Radius.m))
                    .background(color = Tokens.accent),
                contentAlignment = Alignment.Center,
            ) { Text(text = "\uff0b", color = Tokens.accentInk, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold) }
            // spacedBy puts this label 14dp to the right of the icon. The row's fill and 1dp
            // border share one Radius.m shape, and the padding that follows them insets the
            // content 16dp inside the outline.
            Text(text = tr("pf_add"), color = Tokens.white, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }

    // Close button.
    internal val closeButton: @Composable BoxScope.(Boolean) -> Unit = {
        Box(
            modifier = Modifier.size(38.dp)
                .clip(shape = RoundedCornerShape(Radius.s))
                .background(color = Tokens.bg3),
            contentAlignment = Alignment.Center,
        ) { Text(text = "\u2715", color = Tokens.text2, fontSize = 15.sp) }
    }
}
