/*
 * Declares JNA bindings to the Objective-C runtime for looking up classes and selectors, sending
 * messages with zero or one long argument, and pushing and popping autorelease pools.
 */
package com.example.valvirix.player

import com.sun.jna.Library
import com.sun.jna.NativeLong
import com.sun.jna.Pointer

/** Raw Objective-C runtime for JNA. */
internal interface FloatingLevelObjc : Library {
    fun objc_getClass(name: String): Pointer?
    fun sel_registerName(name: String): Pointer?
    fun objc_msgSend(receiver: Pointer, selector: Pointer): Pointer?
    fun objc_msgSend(receiver: Pointer, selector: Pointer, arg: NativeLong): Pointer?
    fun objc_autoreleasePoolPush(): Pointer?
    fun objc_autoreleasePoolPop(pool: Pointer)
}
