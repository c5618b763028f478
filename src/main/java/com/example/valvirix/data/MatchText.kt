package com.example.valvirix.data

// Single source of truth for matching user text against event/channel text
// across languages. foldChar maps one char to its folded code point:
//
//   * ASCII        — letters lowercased, whitespace collapsed
//   * alefVariants — أ إ آ ٱ -> ا
//   * yaVariants   — ى ئ ی -> ي
//   * waw hamza    — ؤ -> و
//   * ta-marbuta   — ة -> ه
//   * Farsi kaf    — ک -> ك
//   * tatweel and harakat (U+064B..U+0655), superscript alef and the Arabic
//     letter mark are dropped
//   * Arabic-Indic and extended Arabic-Indic digits fold to ASCII digits
//   * invisibleChars — ZWSP/ZWNJ/ZWJ/LRM/RLM, BIDI embeddings/isolates and BOM
//     are dropped
//   * whitespace  — any other whitespace collapses to one space
//   * anything else is case-folded
private fun foldChar(ch: Char): Int {
    // Returns the folded code point, -1 to DROP the char, or -2 for whitespace.
    val c = ch.code
    if (c < 128) {
        if (ch in 'A'..'Z') return c + 32 // ASCII lowercase
        if (c <= 32 && ch.isWhitespace()) return -2 // whitespace
        return c
    }
    // when takes the first matching branch, so the single-letter folds must stay above the
    // 0x0600..0x06FF keep-as-is range, or they would never fire.
    return when (c) {
        // alef variants -> ا
        0x0623, 0x0625, 0x0622, 0x0671 -> 0x0627
        // ta marbuta ة -> ه
        0x0629 -> 0x0647
        // yeh variants -> ي ; Farsi kaf -> Arabic kaf
        0x0649, 0x06CC -> 0x064A
        0x06A9 -> 0x0643
        0x0626 -> 0x064A // hamza on yeh seat treated as ي
        0x0624 -> 0x0648 // hamza on waw seat treated as و
        // tatweel -> drop
        0x0640 -> -1
        // harakat U+064B..U+0655, superscript alef, Arabic letter mark -> drop
        in 0x064B..0x0655 -> -1
        // Superscript alef and the Arabic letter mark lie outside the harakat range, so each needs
        // its own branch.
        0x0670 -> -1
        0x061C -> -1
        // Arabic-Indic digits -> ASCII digits
        in 0x0660..0x0669 -> '0'.code + (c - 0x0660)
        in 0x06F0..0x06F9 -> '0'.code + (c - 0x06F0)
        // the rest of the Arabic block is kept as is
        in 0x0600..0x06FF -> c
        // invisible / bidi / zwj -> drop
        in 0x200B..0x200F, in 0x202A..0x202E, in 0x2066..0x2069, 0xFEFF -> -1
        // otherwise whitespace collapses; everything else is case-folded
        else -> if (ch.isWhitespace()) -2 else Character.toLowerCase(Character.toUpperCase(ch)).code
    }
}

fun normalizeForMatch(s: String): String {
    if (s.isEmpty()) return ""
    val out = StringBuilder(s.length)
    var pendingSpace = false
    for (ch in s) {
        val folded = foldChar(ch)
        when {
            // This check must come before folded < 0, since -2 is negative too; otherwise
            // whitespace would be dropped and words would run together.
            folded == -2 -> pendingSpace = true
            folded < 0 -> {}
            else -> {
                if (pendingSpace && out.isNotEmpty()) out.append(' ')
                pendingSpace = false
                out.append(folded.toChar())
            }
        }
    }
    return out.toString()
}

// The keyword must already be normalized; an empty keyword never matches.
fun matchesNormalizedKeyword(text: String, normalizedKeyword: String): Boolean {
    // contains("") is always true, so without this check an empty keyword would match every text.
    if (normalizedKeyword.isEmpty()) return false
    return normalizeForMatch(text).contains(normalizedKeyword)
}

// A search/keyword query only "means something" once normalized — never treat
// "   " or invisible-only input as a valid keyword.
fun isBlankForMatch(query: String): Boolean = normalizeForMatch(query).isEmpty()

// Reads the pre-folded names a FoldedList carries; a list without them
// (or with none cached) has each name folded here.
fun <T> foldedNamesOf(list: List<T>, nameOf: (T) -> String): List<String> =
    (if (list is FoldedList) list.folded else null) ?: list.map { normalizeForMatch(nameOf(it)) }
