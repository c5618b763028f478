package com.example.valvirix.player

import com.sun.jna.Callback
import com.sun.jna.Pointer

/** JNA callback receiving an optional native context pointer. */
interface MacFloatingLevelWork : Callback { fun callback(context: Pointer?) }
