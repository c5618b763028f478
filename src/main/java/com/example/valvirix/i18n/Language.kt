package com.example.valvirix.i18n

/**
 * Languages the app ships built-in translations for. [code] is the stable
 * language code; [label] is the name shown in the language picker, written in
 * its own script. [rtl] marks right-to-left scripts. [fromCode] falls back to
 * [Language.EN] for an unknown or missing code.
 */
enum class Language(val code: String, val label: String, val rtl: Boolean) {
    EN("en", "English", rtl = false),
    AR("ar", "العربية", rtl = true),
    FR("fr", "Français", rtl = false),
    DE("de", "Deutsch", rtl = false);

    companion object {
        /**
         * Match is exact and case-sensitive, so null, "EN" or "en-US" all fall back to EN.
         */
        fun fromCode(code: String?): Language = entries.firstOrNull { it.code == code } ?: EN
    }
}
