package com.example.valvirix.data

/** Result of a re-key attempt. */
enum class RekeyOutcome { MIGRATED, REFUSED, UNREACHABLE }
