package com.example.valvirix.ui.screens

/** Headline and subtitle string keys shown on the activation screen. */
enum class ActivationHeadline(val titleKey: String, val subtitleKey: String) {
    EnterKey("ac_enter_your_key", "ac_key_or_device_hint"),
    KeyLapsed("ac_key_expired", "ac_key_expired_subtitle"),
    /**
     * Shares its subtitle key with EnterKey; only the title key differs.
     */
    KeyRefused("ac_key_refused", "ac_key_or_device_hint"),
    Reconnect("ac_reconnect", "ac_reconnect_subtitle"),
}
