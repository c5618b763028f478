/*
 * Draws one category row: it checks whether the category's label is in the chosen set, gets a
 * cached toggle callback and shows PickRow with the label, state and callback. Change flags decide
 * whether the row runs again or keeps its last output.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.valvirix.domain.Category
import androidx.compose.runtime.internal.ComposableLambda

// PickRow as a composable lambda, which can be invoked with the composer passed in.
private val pickRowContent: @Composable (String, Boolean, () -> Unit) -> Unit = { label, on, onToggle ->
    PickRow(label, on, onToggle)
}

internal class HomeContentCategoryItem(private val items: List<Category>, private val chosen: Set<String>, private val kindDelegate: MutableState<HomeKind>) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    public operator override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
      ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // If the caller gave no flag for scope, compare it here: 4 means it changed, 2 means it
        // did not.
        if ((changed and 6) == 0) {
          dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // The same check for index, in the 0x30 bits: 32 means it changed, 16 means it did not.
        if ((changed and 0x30) == 0) {
          dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body runs unless the masked flags equal exactly 146 and the composer is skipping; in
        // that case the else branch keeps the previous output.
        if ((dirty and 0x93) != 146 || !composer.skipping) {
          if (isTraceInProgress()) {
            traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
          }
          val cat: Category = items[index]
          val changed1 = 0xe and dirty
          // Must pair with endReplaceGroup below on the same path, or the composer's group nesting
          // is broken.
          composer.startReplaceGroup(841969463)
          sourceInformation(composer, "CN(cat)*101@4634L163,101@4611L186:HomeContentScreen.kt#qbe6lm")
          val on = chosen.contains(cat.label)
          sourceInformationMarkerStart(composer, -1219763576, "CC(remember):HomeContentScreen.kt#9igjgp")
          // A new toggle is built when on, the chosen set or the category instance changes, so the
          // callback never acts on an outdated on value or set.
          val invalid = composer.changed(on) or composer.changedInstance(chosen) or
            (((changed1 and 0x70) xor 0x30) > 32 && composer.changedInstance(cat) || (changed1 and 0x30) == 32)
          val onActivate = composer.cache(invalid) { HomeContentCategoryToggle(on, chosen, cat, kindDelegate) }
          sourceInformationMarkerEnd(composer)
          (pickRowContent as ComposableLambda).invoke(cat.label, on, onActivate, composer, 0)
          composer.endReplaceGroup()
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }
    }
