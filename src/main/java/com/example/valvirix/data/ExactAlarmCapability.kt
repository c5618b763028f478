package com.example.valvirix.data

/** Alarm tier: exact alarms, inexact alarms only, or no alarm support. */
enum class ExactAlarmCapability { EXACT, INEXACT_ONLY, UNSUPPORTED }
