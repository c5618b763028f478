/*
 * Enum with three states for a device code: unknown, verified or refused.
 */
package com.example.valvirix.data

enum class DeviceCodeState {
    UNKNOWN,
    VERIFIED,
    REFUSED
}
