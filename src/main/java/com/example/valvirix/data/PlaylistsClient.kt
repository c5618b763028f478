package com.example.valvirix.data

import java.security.SecureRandom

/**
 * 8-char alphanumeric upload code, A-Z + 2-9, no confusing chars (O/0/1/I).
 */
fun generateUploadCode(): String {
    // 32 symbols, so eight picks give 32^8 = 2^40 (about 1.1e12) codes.
    val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    val random = SecureRandom()
    return (1..8).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
}
