/*
 * Builds the desktop app's windows as one composable lambda: a 1280 by 800 main window plus a
 * floating mini window. Other code reaches a shared fullscreen flag through
 * OsFullscreen.placementHolder, whose toggle only flips that flag. On non-Windows systems, two
 * effects keep the flag and the window placement in step. On Windows, the window content instead
 * reacts to the flag through borderless fullscreen helpers.
 */
package com.example.valvirix

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import com.example.valvirix.player.DesktopCaptureShield
import com.example.valvirix.player.DesktopWindowPlacement
import com.example.valvirix.player.FloatingMiniWindow
import com.example.valvirix.player.OsFullscreen
import com.example.valvirix.player.WindowsBorderlessFullscreen

internal object ComposableSingletonsDesktopAppKt {
  internal val appWindows: @Composable ApplicationScope.() -> Unit = {
    val windowState = androidx.compose.ui.window.rememberWindowState(size = DpSize(1280.dp,
        800.dp))
    val wantFullscreen = androidx.compose.runtime.remember { mutableStateOf(false) }
    val isWindows = androidx.compose.runtime.remember {
      // If the os.name property is missing, the empty-string fallback makes the check false, so
      // the non-Windows path is taken.
      val os = System.getProperty("os.name") ?: ""
      os.startsWith("Windows", true)
    }
    DisposableEffect(windowState) {
      // The holder is registered once per windowState, and the empty onDispose leaves it set after
      // disposal.
      OsFullscreen.placementHolder = object : DesktopWindowPlacement {
        public override fun isFullscreen(): Boolean = wantFullscreen.value

        public override fun toggle() {
          wantFullscreen.value = !wantFullscreen.value
        }
      }
      onDispose {
      }
    }
    // Drive placement from the fullscreen toggle on non-Windows only; on Windows the window content handles it.
    LaunchedEffect(wantFullscreen.value, isWindows) {
      if (!isWindows) {
        windowState.placement = if (wantFullscreen.value) WindowPlacement.Fullscreen
        else WindowPlacement.Floating
      }
    }
    // On non-Windows only: keep the fullscreen flag in sync with placement changes.
    LaunchedEffect(windowState.placement, isWindows) {
      if (!isWindows) {
        // If placement leaves Fullscreen without going through toggle, this clears the flag, so
        // the next toggle enters fullscreen again instead of needing two presses.
        wantFullscreen.value = windowState.placement == WindowPlacement.Fullscreen
      }
    }
    Window(
      onCloseRequest = { exitApplication() },
      state = windowState,
      title = APP_WINDOW_TITLE,
      icon = androidx.compose.ui.res.painterResource(APP_ICON_RESOURCE),
    ) {
      val window = this@Window.window
      DisposableEffect(Unit) { DesktopWindowCaptureRelease(this@Window) }
      DisposableEffect(Unit) { DesktopBorderlessExit(this@Window) }
      // Shield the window from screen capture once the frame exists.
      DisposableEffect(window) {
        DesktopCaptureShield.protect(window)
        onDispose {
        }
      }
      // Windows: only react to the fullscreen toggle; placement is not read here.
      if (isWindows) {
        LaunchedEffect(wantFullscreen.value) {
          // runCatching swallows any exception from the helpers, so placement stays wherever it
          // was set before the throw.
          runCatching {
            if (wantFullscreen.value) {
              // Placement is reset to Floating first; if enter then returns false, the window ends
              // up Maximized rather than fullscreen.
              windowState.placement = WindowPlacement.Floating
              val fullscreenApplied = WindowsBorderlessFullscreen.enter(window)
              if (!fullscreenApplied) {
                windowState.placement = WindowPlacement.Maximized
              }
            } else {
              WindowsBorderlessFullscreen.exit(window)
              windowState.placement = WindowPlacement.Floating
            }
          }
        }
        DisposableEffect(Unit) {
          onDispose {
          }
        }
      }
      StreameoApp()
    }
    FloatingMiniWindow()
  }
}
