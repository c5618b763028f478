/*
 * Defines the home screen looks, each with a string key.
 */
package com.example.valvirix.data

enum class HomeStyle(val key: String) {
    Modern("modern"),
    Classic("classic");

    companion object {
        /**
         * Null or unknown keys fall back to Modern.
         */
        fun fromKey(key: String?) = entries.firstOrNull { it.key == key } ?: Modern
    }
}
