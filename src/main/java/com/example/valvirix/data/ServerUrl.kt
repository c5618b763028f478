package com.example.valvirix.data

/**
 * The address of one of the app's servers: the system property `streameow.<key>`, else the
 * environment variable `STREAMEOW_<KEY>`, else [default] (the constant that the code names).
 */
fun serverUrl(key: String, default: String): String =
    System.getProperty("streameow.$key")
        ?: System.getenv("STREAMEOW_" + key.uppercase())
        ?: default
