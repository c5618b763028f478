package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.ChannelLogo
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

@Composable
private fun GuideRow(
    c: Channel, signedIn: Boolean, focus: FocusRequester, onPlay: (Channel) -> Unit,
    onOpenTitle: (Title, String) -> Unit,
) {
    // Lookups launched here are cancelled when the row leaves composition.
    val scope = rememberCoroutineScope()
    val compact = LocalIsCompact.current
    // На телефоне ячейки компактнее.
    val nowCellW = if (compact) 200.dp else 334.dp
    val progCellW = if (compact) 150.dp else 214.dp

    // реальная программа (если вошли и есть данные), при ошибке — пустой список
    val progs by produceState(emptyList<Programme>(), c.id, signedIn) {
        // The producer restarts whenever the channel id or sign-in state changes. When signed out
        // the list stays empty, and any failure while loading also yields an empty list.
        value = if (!signedIn) emptyList() else run {
            runCatching {
                val nowSec = nowEpochSeconds()
                val full = Session.repository.fullEpg(c.id)
                if (full.isNotEmpty()) {
                    // Сперва идёт прошлое, потом «сейчас и дальше» в порядке эфира.
                    val nowIdx = full.indexOfFirst { it.end > nowSec }.let { if (it >= 0) it else 0 }
                    // Из прошлого берём две последние передачи с архивом, дальше — с текущей; всего не больше 12.
                    val past = full.take(nowIdx).filter { it.hasArchive }.takeLast(2)
                    (past + full.drop(nowIdx)).take(12)
                } else {
                    // This fallback runs only when the full guide is empty. It asks for six
                    // upcoming entries instead.
                    Session.repository.epg(c.id, 6)
                }
            }.getOrDefault(emptyList())
        }
    }
    // Real cells appear only when signed in and the list is non-empty. Otherwise a single "no
    // data" cell stands in and still takes the row's focus.
    val useReal = signedIn && progs.isNotEmpty()
    // доля уже прошедшего времени текущей передачи
    val nowSec = nowEpochSeconds()
    val nowProg = progs.firstOrNull { it.start <= nowSec && it.end > nowSec }
    // The zero-length check prevents dividing by zero. Example: start 1000, end 4600, now 1900
    // gives 900 / 3600 = 0.25.
    val pct = if (nowProg != null && nowProg.end > nowProg.start)
        ((nowSec - nowProg.start).toFloat() / (nowProg.end - nowProg.start)).coerceIn(0f, 1f) else 0f

    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // канал: № · логотип · название (инициалы рисуются под логотипом как плейсхолдер)
        Row(
            Modifier.width(if (compact) 150.dp else 230.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("${c.number}", modifier = Modifier.width(30.dp), color = Tokens.text3, style = Type.numericCaption)
            Box(
                Modifier.size(34.dp).clip(RoundedCornerShape(Radius.s)).background(Color(c.colorArgb)),
                contentAlignment = Alignment.Center,
            ) {
                // Box draws later children on top, so the logo covers the initials whenever it
                // renders.
                Text(c.initials, color = Tokens.white, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                ChannelLogo(c.logoUrl, Modifier.fillMaxSize())
            }
            Text(c.name, color = Tokens.text1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // горизонтальная лента программ — первая ячейка получает фокус
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // реальная программа; прошедшие и идущие передачи с архивом открываются как тайтл
            if (useReal) progs.forEachIndexed { i, p ->
                val t = p.title.ifBlank { "—" }
                // Only the first cell receives the row's focus requester, so focus lands at the
                // start of the strip.
                val cellFocus = if (i == 0) focus else null
                // These use the same `nowSec` as the progress value, so `past` and `live` are
                // exclusive. A programme is live when start ≤ now < end.
                val past = p.end <= nowSec
                val live = !past && p.start <= nowSec
                when {
                    past && p.hasArchive -> ProgCell("⟲ $t", tr("gd_catchup"), progCellW, false, 0f, cellFocus, null) {
                        scope.launch {
                            // The lookup is two steps: find the title content, then fetch its
                            // playback info. If either returns null or throws, the tap does
                            // nothing.
                            runCatching { Session.repository.findTitleContent(c, p)?.let { Session.repository.playbackInfo(c, it.id) } }
                                .getOrNull()?.let { onOpenTitle(it, c.id) }
                        }
                    }
                    live && p.hasArchive -> ProgCell("⟲ $t", tr("gd_watch_from_start"), nowCellW, true, pct, cellFocus, p.description) {
                        scope.launch {
                            runCatching { Session.repository.findTitleContent(c, p)?.let { Session.repository.playbackInfo(c, it.id) } }
                                .getOrNull()?.let { onOpenTitle(it, c.id) }
                        }
                    }
                    // A live programme without archive plays the channel itself, not a title.
                    live -> ProgCell(t, tr("gd_now"), nowCellW, true, pct, cellFocus, p.description) { onPlay(c) }
                    // описание передаём и будущим плиткам
                    else -> ProgCell(t, fmtTime(p.start), progCellW, false, 0f, cellFocus, p.description) { onPlay(c) }
                }
            } else ProgCell(tr("gd_no_data"), "", nowCellW, false, 0f, focus) { onPlay(c) }
        }
    }
}
