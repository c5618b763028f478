package com.example.valvirix.data

/**
 * Result of sending an activation request.
 */
enum class ActivationOutcome { ACTIVATED, REJECTED, UNREACHABLE }
