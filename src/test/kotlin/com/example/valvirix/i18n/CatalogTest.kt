package com.example.valvirix.i18n

import com.example.valvirix.data.m3u.M3uException
import com.example.valvirix.data.m3u.stringKey
import com.example.valvirix.ui.screens.ActivationHeadline
import com.example.valvirix.ui.screens.HomeKind
import com.example.valvirix.ui.screens.SearchScope
import com.example.valvirix.ui.screens.VodChip
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class CatalogTest {
    /** A key the source looks up but the catalog lacks would show on screen as the raw key. */
    @Test
    fun everyKeyTheSourceLooksUpHasAnEnglishText() {
        val src = File("src/main/java").walk().filter { it.extension == "kt" }.joinToString("\n") { it.readText() }
        val key = "\"([a-z]+_[a-z0-9_]+)\""
        val forms = listOf(
            Regex("""\b(?:tr|trOr|trOrDefault)\(\s*"([a-z][a-z0-9_]*)""""), // tr("k"), trOr("k", …), trOrDefault("k", …)
            Regex("""\btranslate\([^,()]+,\s*$key"""), // translate(lang, "k")
            Regex("""$key\.tr\(\)"""), // "k".tr()
            Regex("""\bif \([^()]*\)\s*$key"""), Regex("""\belse\s*$key"""), // if (…) "a" else "b"
            Regex("""->\s*$key"""), // when branches that pick a key
            Regex("""NavDest\([^,]+,\s*$key"""), // the top bar's destinations
        )
        val used = forms.flatMap { r -> r.findAll(src).flatMap { it.groupValues.drop(1) } }.filter { it.isNotEmpty() } +
            HomeKind.entries.map { it.labelKey } + SearchScope.entries.map { it.labelKey } +
            VodChip.entries.map { it.labelKey } + M3uException.Kind.entries.map { it.stringKey } +
            ActivationHeadline.entries.flatMap { listOf(it.titleKey, it.subtitleKey) }
        assertTrue(used.toSet().size > 300, "the scan found only ${used.toSet().size} keys")
        assertEquals(emptySet(), used.toSet() - loadCatalog().getValue(Language.EN).keys)
    }

    /** A key with English only would stay English under another language. */
    @Test
    fun everyKeyHasItsTextInEveryLanguage() {
        val catalog = loadCatalog()
        Language.entries.forEach { lang ->
            assertEquals(emptySet(), catalog.getValue(Language.EN).keys - catalog.getValue(lang).keys, lang.label)
        }
    }
}
