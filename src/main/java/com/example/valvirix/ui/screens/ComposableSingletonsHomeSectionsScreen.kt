/*
 * Supplies fixed composable lambdas that a lazy list on the home-sections settings screen can
 * place as items: group headers, a caption, and toggle rows. Each toggle row passes PickRow a
 * translated label, the current visibility read from Session, and a callback that flips that value
 * in Session. The rows keep no state of their own, so what they show follows whatever Session
 * returns when they compose.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Holding the lambdas as vals in an object means each item is a single shared instance, rather
 * than a new lambda built on every composition.
 */
public object ComposableSingletonsHomeSectionsScreen {
  internal val liveChannelsToggle: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          // The same key, "hero", is passed to both the read and the toggle, so this row, labelled
          // by home_live_channels, shows and flips the "hero" section entry in Session.
          PickRow(tr("home_live_channels"), Session.homeSectionVisible("hero"), { Session.toggleHomeSection("hero") })
      }

  internal val trendingToggle: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          PickRow(tr("home_trending"), Session.homeSectionVisible("trending"), { Session.toggleHomeSection("trending") })
      }

  internal val newSeriesToggle: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          PickRow(tr("home_new_series"), Session.homeSectionVisible("series"), { Session.toggleHomeSection("series") })
      }

  internal val rowsHeader: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          val title: String = tr("home_sec_rails")
          // The header gets an explicit 22.dp top spacing, while alwaysShownHeader leaves
          // GroupHeader's top at its default.
          GroupHeader(title = title, top = 22.dp)
      }

  internal val alwaysShownHeader: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          val title: String = tr("home_sec_fixed")
          GroupHeader(title = title)
      }

  internal val resumeLiveToggle: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          val title: String = tr("home_sec_resume_live")
          val visible: Boolean = Session.homeSectionVisible("resume_live")
          val onToggle: Function0<Unit> = { Session.toggleHomeSection("resume_live") }
          PickRow(title, visible, onToggle)
      }

  internal val featuredToggle: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          val title: String = tr("home_sec_hero")
          // This row and continueWatchingToggle use dedicated Session flags and toggle methods,
          // not homeSectionVisible with a section key.
          PickRow(title, Session.showHero, { Session.toggleHero() })
      }

  internal val continueWatchingToggle: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          val title: String = tr("home_sec_continue")
          PickRow(title, Session.showContinueWatching, { Session.toggleContinueWatching() })
      }

  internal val noSectionsCaption: @Composable LazyItemScope.() -> Unit =
      @Composable
      @Suppress("FunctionNaming")
      {
          val text: String = tr("home_sec_empty")
          val style: TextStyle = Type.caption
          // The caption uses the muted Tokens.text3 colour with Type.caption.
          Text(text = text, color = Tokens.text3, style = style)
      }
}
