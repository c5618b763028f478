/*
 * Declares JNA bindings to the Objective-C runtime: look up classes and selectors, send messages
 * with zero or one NativeLong argument, and push autorelease pools that are later popped with the
 * returned pointer.
 */
package com.example.valvirix.player

import com.sun.jna.Library
import com.sun.jna.NativeLong
import com.sun.jna.Pointer

/** Objective-C runtime functions, loaded through JNA. */
internal interface ObjectiveCRuntime : Library {
    /**
     * Yields null when no class by that name is registered.
     */
    fun objc_getClass(name: String): Pointer?
    fun sel_registerName(name: String): Pointer?
    fun objc_msgSend(receiver: Pointer, selector: Pointer): Pointer?
    fun objc_msgSend(receiver: Pointer, selector: Pointer, arg: NativeLong): Pointer?
    fun objc_autoreleasePoolPush(): Pointer?
    fun objc_autoreleasePoolPop(pool: Pointer)
}
