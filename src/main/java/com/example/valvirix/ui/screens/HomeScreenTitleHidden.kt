/*
 * Asks the given session, title by title, whether that title is hidden.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.data.Session

internal class HomeScreenTitleHidden(private val session: Session) : Function1<String, Boolean> {
    public operator override fun invoke(title: String): Boolean {
      return session.isTitleHidden(title)
    }
  }
