/*
 * Toggles one category label in the chosen set and saves the result for the current kind. For
 * example, on true, a chosen set of {"News"} and the label "News" store an empty set under the
 * kind's key.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Category

internal class HomeContentCategoryToggle(
          private val on: Boolean,
          private val chosen: Set<String>,
          private val cat: Category,
          private val kindDelegate: MutableState<HomeKind>,
        ) : Function0<Unit> {
      public operator override fun invoke() {
        val updated = if (on) chosen - cat.label else chosen + cat.label
        // The kind is read when the toggle runs, not when it is built.
        Session.setHomeCategories(kindDelegate.value.key, updated)
      }
    }
