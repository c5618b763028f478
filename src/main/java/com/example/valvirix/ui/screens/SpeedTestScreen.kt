/*
 * Measures download speed from the signed-in account's server and shows it on a card as a spinner,
 * a number with a rating, or a message. SpeedTestScreen holds the state: the result, the running
 * and failed flags, and a run token. A LaunchedEffect keyed on the token calls
 * measureServerSpeedMbps and writes the outcome back into that state, and ResultCard chooses what
 * to draw from it. The button increments the token to start another run and is disabled while a
 * run is in progress.
 */
package com.example.valvirix.ui.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.data.xtream.defaultClient
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlin.time.TimeSource

/**
 * Speed Test — measures download throughput from the user's configured Xtream server and shows the
 * result in Mbps.
 *
 * Method: time downloading the account's `get_live_streams` payload from its server and divide
 * bytes by elapsed time.
 */
@Composable
fun SpeedTestScreen() {
    val creds = Session.credentials
    // Null until a run succeeds; each new run resets it to null before measuring.
    var mbps by remember { mutableStateOf<Double?>(null) }
    // Starts true so the first frame already shows the spinner while the effect begins its first
    // measurement.
    var running by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    // Only its changes matter: each increment restarts the effect below, which cancels any run
    // still in progress.
    var runToken by remember { mutableStateOf(0) }

    // Runs once on first composition and again each time runToken changes.
    LaunchedEffect(runToken) {
        val c = creds
        // Without credentials no request is made, and running is cleared so the button becomes
        // enabled; the card still shows the not-signed-in message because that branch is checked
        // first.
        if (c == null) { running = false; return@LaunchedEffect }
        // Resetting before the suspend call makes the card switch to the spinner and hides any
        // previous number or error during the new run.
        running = true; failed = false; mbps = null
        val result = measureServerSpeedMbps(c)
        if (result == null) failed = true else mbps = result
        running = false
    }

    val buttonFocus = remember { FocusRequester() }
    // requestFocus can throw if the requester is not yet attached to a node, and runCatching
    // discards that, so initial focus is best-effort.
    LaunchedEffect(Unit) { runCatching { buttonFocus.requestFocus() } }

    val pad = stagePad()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = pad, top = 60.dp, end = pad, bottom = 40.dp),
    ) {
        item { }
        item { ResultCard(signedIn = creds != null, running = running, failed = failed, mbps = mbps) }
        item {
            Row(modifier = Modifier.padding(top = 22.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                PillButton(
                    label = if (running) tr("speed_testing") else tr("speed_run_again"),
                    enabled = !running,
                    modifier = Modifier.focusRequester(buttonFocus),
                    onClick = { if (!running) runToken++ },
                )
            }
        }
    }
}

@Composable
private fun ResultCard(signedIn: Boolean, running: Boolean, failed: Boolean, mbps: Double?) {
    val shape = RoundedCornerShape(Radius.l)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 560.dp)
            .clip(shape)
            .background(Brush.verticalGradient(listOf(Tokens.bg1, Tokens.bg1.copy(alpha = 0.97f))))
            .border(1.dp, Tokens.materialLine, shape)
            .padding(horizontal = 26.dp, vertical = 34.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Branch order sets priority: sign-in state, then the spinner, then the error, then the
        // result. If none match, the card is empty.
        when {
            !signedIn -> Message(tr("speed_not_signed_in"), Tokens.text2)

            running -> {
                SpinArc()
                Text(
                    text = tr("speed_measuring"),
                    color = Tokens.text2,
                    style = Type.caption,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 14.dp),
                )
            }

            failed -> Message(tr("speed_failed"), Tokens.danger)

            mbps != null -> {
                // Values under 100 are truncated to one decimal place, not rounded: 7.46 becomes
                // 74.6, then 74, then 7.4. At 100 or above the decimals are dropped, so 123.7
                // shows as 123.
                val shown = if (mbps >= 100) "${mbps.toInt()}" else "${(mbps * 10).toInt() / 10.0}"
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
                    Text(text = shown, color = Tokens.accent, style = Type.hero)
                    Text(text = "Mbps", color = Tokens.text2, style = Type.rowTitle, modifier = Modifier.padding(bottom = 6.dp))
                }
                // Lower bounds are inclusive and checked from the highest down, so 12.3 is rated
                // good and exactly 4.0 is rated fair.
                val rating = when {
                    mbps >= 25 -> tr("speed_rating_excellent")
                    mbps >= 10 -> tr("speed_rating_good")
                    mbps >= 4 -> tr("speed_rating_fair")
                    else -> tr("speed_rating_poor")
                }
                Text(
                    text = rating,
                    color = Tokens.text1,
                    style = Type.meta,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 10.dp),
                )
            }
        }
    }
}

@Composable
private fun Message(text: String, color: Color) {
    // The fixed 90 dp height keeps the card about the same size whether it shows a message or a
    // result.
    Box(modifier = Modifier.fillMaxWidth().height(90.dp), contentAlignment = Alignment.Center) {
        Text(text = text, color = color, style = Type.body, textAlign = TextAlign.Center, modifier = Modifier.widthIn(max = 420.dp))
    }
}

@Composable
private fun SpinArc() {
    // Rotates a 270-degree arc one full turn every 700 ms, jumping back to 0 at the end of each
    // turn.
    val t = rememberInfiniteTransition(label = "spin")
    val angle by t.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Restart),
        label = "angle",
    )
    Canvas(modifier = Modifier.size(52.dp).rotate(angle)) {
        drawArc(
            color = Tokens.accent,
            startAngle = -90f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round),
        )
    }
}

/** Downloads the account's live-stream list from its own server and returns throughput in Mbps, or null on failure. */
private suspend fun measureServerSpeedMbps(creds: XtreamCredentials): Double? {
    // Each measurement creates its own client, and the finally block closes it on both success and
    // failure.
    val client = defaultClient()
    return try {
        // The timer starts before the request, so the measured time includes connection setup and
        // the full body download, because bodyAsText waits for the whole body.
        val start = TimeSource.Monotonic.markNow()
        val response: HttpResponse = client.get(creds.baseUrl + "/player_api.php") {
            parameter("username", creds.username)
            parameter("password", creds.password)
            parameter("action", "get_live_streams")
        }
        val bytes = response.bodyAsText().length // character count taken as byte count
        // Whole milliseconds are used, so a response that completes in under 1 ms gives 0 seconds
        // and returns null.
        val seconds = start.elapsedNow().inWholeMilliseconds / 1000.0
        // For example, 2,500,000 characters in 2.0 s gives 20,000,000 bits, divided by 2 and then
        // by 1,000,000, which is 10 Mbps.
        if (bytes == 0 || seconds <= 0.0) null else (bytes * 8.0) / seconds / 1_000_000.0
    } catch (_: Throwable) {
        null
    } finally {
        client.close()
    }
}
