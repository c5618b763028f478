/*
 * Shows a placeholder page in Compose, with a hero title and a body note stacked in a column
 * centred on the screen, then a primary pill button.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// Centered placeholder screen: a title, a note and a button back to Watch Now.
@Composable
fun SimpleScreen(title: String, note: String) {
    // Filling all the space and centring lets the column sit in the middle both ways, whatever the
    // screen size.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = Tokens.white, style = Type.hero)
            // Capping the width at 560dp makes a long note wrap into centred lines rather than run
            // across a wide screen.
            Text(note, color = Tokens.text2, textAlign = TextAlign.Center, style = Type.body, modifier = Modifier.widthIn(max = 560.dp))
            // The top padding adds to the column's 14dp spacing, so the button sits 22dp below the
            // note.
            PillButton("Back to Watch Now", primary = true, modifier = Modifier.padding(top = 8.dp), onClick = {})
        }
    }
}
