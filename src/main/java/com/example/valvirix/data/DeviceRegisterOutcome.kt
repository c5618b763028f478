package com.example.valvirix.data

/** Answer of [PlaylistsClient.registerDevice]. */
enum class DeviceRegisterOutcome { REGISTERED, REFUSED, UNREACHABLE }
