package com.example.valvirix.ui.components

/** How a key is drawn. */
private enum class KeyStyle { Plain, Soft, Accent }
