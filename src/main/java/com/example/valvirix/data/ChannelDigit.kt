package com.example.valvirix.data

/**
 * A channel-number entry event; [Previous] jumps back to the prior channel.
 */
sealed interface ChannelDigit {
    /** Still building a multi-digit channel number; [digits] is the raw entry. */
    data class Typing(val digits: String) : ChannelDigit

    /** Finished channel number entry in [digits]. */
    data class Complete(val digits: String) : ChannelDigit

    /** Jump back to the previously-watched channel. */
    data object Previous : ChannelDigit
}
