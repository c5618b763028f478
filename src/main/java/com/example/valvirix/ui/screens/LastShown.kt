package com.example.valvirix.ui.screens

// Holds the last list that was shown.
internal class LastShown<T> {
    private var stored: List<T> = emptyList()

    /**
     * Holds the list reference as given. It starts empty, never null.
     */
    var value: List<T>
      get() = stored
      set(value) { stored = value }
  }
