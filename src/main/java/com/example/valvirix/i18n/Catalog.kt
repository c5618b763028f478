package com.example.valvirix.i18n

import kotlinx.serialization.json.Json

/**
 * Reads the translation catalog shipped with the app in `i18n/strings.json`, where each key maps
 * language codes to its text, and turns it into one key-to-text map per [Language].
 */
internal fun loadCatalog(): Map<Language, Map<String, String>> {
    val text = Language::class.java.getResourceAsStream("/i18n/strings.json")
        ?.use { it.readBytes().decodeToString() }
        ?: error("i18n/strings.json is missing from the class path")
    val byKey = Json.decodeFromString<Map<String, Map<String, String>>>(text)
    return Language.entries.associateWith { lang ->
        byKey.mapNotNull { (key, texts) -> texts[lang.code]?.let { key to it } }.toMap()
    }
}
