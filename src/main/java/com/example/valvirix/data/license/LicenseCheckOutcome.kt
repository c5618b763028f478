package com.example.valvirix.data.license

/**
 * Result of a license check: an optional [answer] and whether to keep the saved key.
 */
class LicenseCheckOutcome(val answer: LicenseResult?, val keepKey: Boolean)
