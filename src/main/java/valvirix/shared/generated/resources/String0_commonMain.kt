@file:OptIn(InternalResourceApi::class)

package valvirix.shared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Same prefix as in the drawable and font files and in Res.
 */
private const val MD: String = "composeResources/valvirix.shared.generated.resources/"

/**
 * Each item is one line (offset, length in bytes) of a strings.commonMain.cvr file; the unqualified
 * values/ file serves every language without its own folder.
 */
internal val Res.string.content_desc_scroll_for_more: StringResource by lazy {
      StringResource("string:content_desc_scroll_for_more", "content_desc_scroll_for_more", setOf(
          ResourceItem(setOf(LanguageQualifier("ar")), "${MD}values-ar/strings.commonMain.cvr", 10, 96),
          ResourceItem(setOf(LanguageQualifier("de")), "${MD}values-de/strings.commonMain.cvr", 10, 76),
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10, 92),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 64),
        ))
    }

internal val Res.string.hint_scroll_for_more: StringResource by lazy {
      StringResource("string:hint_scroll_for_more", "hint_scroll_for_more", setOf(
          ResourceItem(setOf(LanguageQualifier("ar")), "${MD}values-ar/strings.commonMain.cvr", 107, 72),
          ResourceItem(setOf(LanguageQualifier("de")), "${MD}values-de/strings.commonMain.cvr", 87, 52),
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 103, 68),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 75, 48),
        ))
    }
