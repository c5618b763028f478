package com.example.valvirix.data.license

/**
 * Result of a refused key: the [answer] to show and whether to keep the saved key.
 */
class KeyRefusalOutcome(val answer: LicenseResult, val keepKey: Boolean)
