package com.example.valvirix.data.m3u

import java.nio.charset.Charset

/**
 * A detected charset: the charset to decode, how many leading bytes were its BOM, and
 * whether it encodes ASCII as single bytes.
 */
internal class SniffedCharset(val charset: Charset, val bomBytes: Int, val asciiCompatible: Boolean)
