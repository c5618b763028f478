package com.example.valvirix.ui.components

import androidx.compose.ui.focus.FocusRequester

/** Focus anchor on the first nav item of the top bar. */
val TopBarFocusAnchor = FocusRequester()

/** Target for DOWN navigation out of the desktop top bar. */
val contentFocusAnchor = FocusRequester()
