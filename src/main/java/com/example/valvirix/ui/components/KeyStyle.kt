package com.example.valvirix.ui.components

/** How a key is drawn. */
internal enum class KeyStyle { Plain, Soft, Accent }
