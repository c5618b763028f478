package com.example.valvirix.player

import com.sun.jna.Function
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.NativeLong
import com.sun.jna.Pointer

/** The floating tile can be lifted above other apps: macOS with the Objective-C runtime at hand. */
internal val isMacFloatingHost: Boolean by lazy { isMac && floatingObjc != null }

/** Title of the window to raise; the main-thread work reads it when it runs. */
@Volatile
internal var pendingFloatingTitle: String? = null

private const val NS_FLOATING_WINDOW_LEVEL = 3L

private val floatingObjc: FloatingLevelObjc? by lazy {
    if (!isMac) null else runCatching { Native.load("objc", FloatingLevelObjc::class.java) }.getOrNull()
}

private val floatingDispatch: Pair<Pointer, Function>? by lazy {
    if (!isMac) null else runCatching {
        val system = NativeLibrary.getInstance("System")
        system.getGlobalVariableAddress("_dispatch_main_q") to system.getFunction("dispatch_async_f")
    }.getOrNull()
}

/** Held here so the callback stays reachable while dispatch_async_f has it queued. */
private val floatingWork = object : MacFloatingLevelWork {
    override fun callback(context: Pointer?) {
        val title = pendingFloatingTitle ?: return
        runCatching { setFloatingLevelNow(title) }
    }
}

/** Puts the NSWindow titled [title] on the floating level, on the AppKit main thread. */
internal fun raiseFloatingWindow() {
    val (queue, dispatchAsync) = floatingDispatch ?: return
    runCatching { dispatchAsync.invokeVoid(arrayOf(queue, Pointer.NULL, floatingWork)) }
}

private fun setFloatingLevelNow(title: String) {
    val objc = floatingObjc ?: return
    val pool = objc.objc_autoreleasePoolPush()
    try {
        val app = objc.objc_msgSend(objc.objc_getClass("NSApplication") ?: return, objc.sel_registerName("sharedApplication") ?: return) ?: return
        val windows = objc.objc_msgSend(app, objc.sel_registerName("windows") ?: return) ?: return
        val count = Pointer.nativeValue(objc.objc_msgSend(windows, objc.sel_registerName("count") ?: return))
        val at = objc.sel_registerName("objectAtIndex:") ?: return
        val titleSel = objc.sel_registerName("title") ?: return
        val utf8 = objc.sel_registerName("UTF8String") ?: return
        val setLevel = objc.sel_registerName("setLevel:") ?: return
        for (i in 0 until count.coerceIn(0L, 256L)) {
            val w = objc.objc_msgSend(windows, at, NativeLong(i)) ?: continue
            val t = objc.objc_msgSend(w, titleSel)?.let { objc.objc_msgSend(it, utf8) }?.getString(0) ?: continue
            if (t == title) objc.objc_msgSend(w, setLevel, NativeLong(NS_FLOATING_WINDOW_LEVEL))
        }
    } finally {
        if (pool != null) objc.objc_autoreleasePoolPop(pool)
    }
}
