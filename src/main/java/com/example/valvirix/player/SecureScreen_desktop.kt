/*
 * Keeps the app's desktop windows out of screen captures through JNA, by setting each window's
 * display affinity via user32 on Windows, and on macOS by queuing onto the main dispatch queue a
 * sweep that sets the sharing type of NSApplication's windows. Native handles load lazily and stay
 * null on the other platform or when loading fails, so each entry point returns false or does
 * nothing instead of throwing. The macOS sweep reads its sharing type from a volatile field
 * written just before dispatch.
 */
package com.example.valvirix.player

import androidx.lifecycle.LifecycleOwner
import com.sun.jna.Function
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.NativeLong
import com.sun.jna.Pointer
import java.awt.Window

private const val WDA_NONE = 0x00000000

private const val WDA_MONITOR = 0x00000001

private const val WDA_EXCLUDEFROMCAPTURE = 0x00000011

private const val NS_WINDOW_SHARING_NONE = 0L

/**
 * Upper bound on windows touched per sweep, which guards against a nonsensical count.
 */
private const val MAC_WINDOW_SWEEP_CAP = 256L

private val osName = System.getProperty("os.name", "")

internal val isWindows = osName.startsWith("Windows", ignoreCase = true)

internal val isMac = osName.lowercase().contains("mac")

private val user32: User32Capture? by lazy {
    if (!isWindows) {
        null
    } else {
        runCatching { Native.load("user32", User32Capture::class.java) }.getOrNull()
    }
}

private val objectiveC: ObjectiveCRuntime? by lazy {
    if (!isMac) {
        null
    } else {
        runCatching { Native.load("objc", ObjectiveCRuntime::class.java) }.getOrNull()
    }
}

private val macMainQueue: Pointer? by lazy {
    if (!isMac) {
        null
    } else {
        runCatching { NativeLibrary.getInstance("System").getGlobalVariableAddress("_dispatch_main_q") }.getOrNull()
    }
}

private val macDispatchAsync: Function? by lazy {
    if (!isMac) {
        null
    } else {
        runCatching { NativeLibrary.getInstance("System").getFunction("dispatch_async_f") }.getOrNull()
    }
}

/**
 * Written on the caller's thread and read by the callback on the main thread, hence volatile.
 */
@Volatile
private var pendingMacSharingType: Long = NS_WINDOW_SHARING_NONE

/**
 * Held in a top-level val so the JNA callback stays strongly reachable while dispatch still holds
 * its pointer.
 */
private val macSweepWork =
    object : MacMainThreadWork {
        override fun callback(context: Pointer?) {
            sweepMacSharingTypeNow(pendingMacSharingType)
        }
    }

fun setScreenSecure(secure: Boolean, host: LifecycleOwner? = null) {
    DesktopCaptureShield.secure = secure
    DesktopCaptureShield.applyAll()
}

/**
 * Returns false when user32 is absent, the window has no native peer yet, or the call throws; if
 * exclude-from-capture is refused, it retries with WDA_MONITOR and reports that result.
 */
internal fun applyWindowsAffinity(window: Window, affinity: Int): Boolean {
    val lib = user32 ?: return false
    val hwnd = runCatching { if (window.isDisplayable) Native.getWindowPointer(window) else null }
        .getOrNull() ?: return false
    return runCatching {
        lib.SetWindowDisplayAffinity(hwnd, affinity) ||
            (affinity == WDA_EXCLUDEFROMCAPTURE && lib.SetWindowDisplayAffinity(hwnd, WDA_MONITOR))
    }.getOrDefault(false)
}

/**
 * Any missing class, selector or app yields false; the autorelease pool is popped in finally even
 * on early return.
 */
private fun sweepMacSharingTypeNow(sharingType: Long): Boolean = runCatching {
    val objc = objectiveC ?: return@runCatching false
    val pool = objc.objc_autoreleasePoolPush()
    try {
        val nsApplication = objc.objc_getClass("NSApplication") ?: return@runCatching false
        val sharedApplicationSel = objc.sel_registerName("sharedApplication") ?: return@runCatching false
        val app = objc.objc_msgSend(nsApplication, sharedApplicationSel) ?: return@runCatching false
        val windowsSel = objc.sel_registerName("windows") ?: return@runCatching false
        val countSel = objc.sel_registerName("count") ?: return@runCatching false
        val objectAtIndexSel = objc.sel_registerName("objectAtIndex:") ?: return@runCatching false
        val setSharingTypeSel = objc.sel_registerName("setSharingType:") ?: return@runCatching false

        val windows = objc.objc_msgSend(app, windowsSel) ?: return@runCatching false
        // The count comes back as a pointer, read as an integer and clamped, so 300 windows means
        // only the first 256 are touched.
        val count = Pointer.nativeValue(objc.objc_msgSend(windows, countSel))
            .coerceIn(0L, MAC_WINDOW_SWEEP_CAP)
        for (i in 0 until count) {
            val window = objc.objc_msgSend(windows, objectAtIndexSel, NativeLong(i)) ?: continue
            objc.objc_msgSend(window, setSharingTypeSel, NativeLong(sharingType))
        }
        // True means at least one window was visited, not that every setSharingType call took
        // effect.
        count > 0L
    } finally {
        if (pool != null) objc.objc_autoreleasePoolPop(pool)
    }
}.getOrDefault(false)

internal fun sweepMacSharingType(sharingType: Long) {
    // Stored before dispatch so a queued callback applies the newest request; two quick calls both
    // apply the last value.
    pendingMacSharingType = sharingType
    val queue = macMainQueue ?: return
    val dispatchAsync = macDispatchAsync ?: return
    runCatching {
        dispatchAsync.invokeVoid(arrayOf(queue, Pointer.NULL, macSweepWork))
    }
}
