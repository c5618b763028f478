/*
 * Puts a FocusSurface, two PillButtons and a tvClickable box in one column, with each action
 * counting into its own local var. It first clicks all three controls, then moves focus and sends
 * Enter. Last it calls TvInput.activateFocused, which must return true and run the focused
 * control's action.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.example.valvirix.platform.TvInput
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The focus and click behaviour every screen rests on: FocusSurface, tvClickable, PillButton. */
@OptIn(ExperimentalTestApi::class)
class FocusSurfaceTest {
    @Test
    fun clickOrEnterOnTheFocusedControlRunsItsAction() = runComposeUiTest {
        // Counters the click lambdas capture; each control bumps only its own.
        var surface = 0; var pill = 0; var off = 0; var row = 0
        setContent {
            Column {
                FocusSurface(modifier = Modifier.testTag("surface"), onClick = { surface++ }) { focused ->
                    Text(if (focused) "focused" else "idle")
                }
                PillButton("Go", modifier = Modifier.testTag("pill")) { pill++ }
                PillButton("Off", modifier = Modifier.testTag("off"), enabled = false) { off++ }
                val src = remember { MutableInteractionSource() }
                Box(Modifier.testTag("row").size(20.dp).tvClickable(src) { row++ })
            }
        }
        onNodeWithTag("surface").performClick()
        onNodeWithTag("pill").performClick()
        onNodeWithTag("off").performClick()
        // Surface and the enabled pill ran once; the disabled pill's action never ran.
        assertEquals(listOf(1, 1, 0), listOf(surface, pill, off))

        // Focus reaches the content, and Enter on the focused surface runs it.
        onNodeWithTag("surface").requestFocus()
        onNodeWithText("focused").assertExists()
        onNodeWithTag("surface").performKeyInput { pressKey(Key.Enter) }
        // Two: the earlier click plus Enter.
        assertEquals(2, surface)

        // A focused tvClickable is the remote's OK action as well.
        onNodeWithTag("row").requestFocus()
        // The surface shows "idle" again once the row takes focus.
        onNodeWithText("idle").assertExists()
        onNodeWithTag("row").performKeyInput { pressKey(Key.Enter) }
        assertEquals(1, row)
        // Lets the UI settle after the key press before activateFocused is called directly.
        waitForIdle()
        assertTrue(TvInput.activateFocused())
        // Two: Enter plus activateFocused.
        assertEquals(2, row)
    }
}
