package com.example.valvirix.data

/** Maps a synced wire progress record back into a WatchEntry. */
internal val progressFromWire: (WireProgress) -> WatchEntry? = ::watchEntryFromWire
