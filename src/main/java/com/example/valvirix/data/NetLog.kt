package com.example.valvirix.data

// Network diagnostics: every line carries the "SWPRO_NET" prefix so it can be
// grepped from the log output.
fun netLog(msg: String) {
    println("SWPRO_NET $msg")
}

// Logs the throwable's class and message, followed by up to four causes.
fun netLog(msg: String, t: Throwable) {
    println("SWPRO_NET $msg -> ${t::class.simpleName}: ${t.message}")
    var c: Throwable? = t.cause
    var depth = 0
    // The depth limit also ends the loop when a cause chain points back to an earlier throwable.
    while (c != null && depth < 4) {
        println("SWPRO_NET    caused by ${c::class.simpleName}: ${c.message}")
        c = c.cause
        depth++
    }
}
