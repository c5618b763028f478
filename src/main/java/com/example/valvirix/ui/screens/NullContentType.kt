package com.example.valvirix.ui.screens

/** Default content type: every row reports a null content type. */
val NullContentType: (Any?) -> Nothing? = { null }
