/*
 * Declares nine fonts, four cairo weights and five inter weights, as lazily created FontResource
 * extension properties on Res.font. Each property is built on its first access and reused after
 * that, and it points at one .ttf file under the MD prefix. A collector function puts all nine
 * into a caller-supplied map, which is what Res.allFontResources reads.
 */
@file:OptIn(InternalResourceApi::class)

package valvirix.shared.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * The same directory string appears in the drawable file and in Res.readBytes and Res.getUri.
 * Moving the resource directory means changing all of them together.
 */
private const val MD: String = "composeResources/valvirix.shared.generated.resources/"

@delegate:ResourceContentHash(-1569756411)
internal val Res.font.cairo_bold: FontResource by lazy {
      // The id carries the "font:" prefix. It holds one ResourceItem with an empty qualifier set,
      // so only one file backs this font.
      FontResource("font:cairo_bold", setOf(
          ResourceItem(setOf(), "${MD}font/cairo_bold.ttf", -1, -1),
        ))
    }

@delegate:ResourceContentHash(-179620013)
internal val Res.font.cairo_medium: FontResource by lazy {
      FontResource("font:cairo_medium", setOf(
          ResourceItem(setOf(), "${MD}font/cairo_medium.ttf", -1, -1),
        ))
    }

@delegate:ResourceContentHash(1912154471)
internal val Res.font.cairo_regular: FontResource by lazy {
      FontResource("font:cairo_regular", setOf(
          ResourceItem(setOf(), "${MD}font/cairo_regular.ttf", -1, -1),
        ))
    }

@delegate:ResourceContentHash(1037198079)
internal val Res.font.cairo_semibold: FontResource by lazy {
      FontResource("font:cairo_semibold", setOf(
          ResourceItem(setOf(), "${MD}font/cairo_semibold.ttf", -1, -1),
        ))
    }

/**
 * The inter fonts follow the cairo pattern, and the inter family adds an extrabold weight that
 * cairo lacks.
 */
@delegate:ResourceContentHash(-941848113)
internal val Res.font.inter_bold: FontResource by lazy {
      FontResource("font:inter_bold", setOf(
          ResourceItem(setOf(), "${MD}font/inter_bold.ttf", -1, -1),
        ))
    }

@delegate:ResourceContentHash(-1461573426)
internal val Res.font.inter_extrabold: FontResource by lazy {
      FontResource("font:inter_extrabold", setOf(
          ResourceItem(setOf(), "${MD}font/inter_extrabold.ttf", -1, -1),
        ))
    }

@delegate:ResourceContentHash(45073254)
internal val Res.font.inter_medium: FontResource by lazy {
      FontResource("font:inter_medium", setOf(
          ResourceItem(setOf(), "${MD}font/inter_medium.ttf", -1, -1),
        ))
    }

@delegate:ResourceContentHash(2072362880)
internal val Res.font.inter_regular: FontResource by lazy {
      FontResource("font:inter_regular", setOf(
          ResourceItem(setOf(), "${MD}font/inter_regular.ttf", -1, -1),
        ))
    }

@delegate:ResourceContentHash(-687778515)
internal val Res.font.inter_semibold: FontResource by lazy {
      FontResource("font:inter_semibold", setOf(
          ResourceItem(setOf(), "${MD}font/inter_semibold.ttf", -1, -1),
        ))
    }

/**
 * The map comes from mutableMapOf, which keeps insertion order. Because of that, iterating
 * Res.allFontResources yields the fonts in the order of these puts. A second call on the same map
 * still leaves nine entries, since put replaces equal keys.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("cairo_bold", Res.font.cairo_bold)
  map.put("cairo_medium", Res.font.cairo_medium)
  map.put("cairo_regular", Res.font.cairo_regular)
  map.put("cairo_semibold", Res.font.cairo_semibold)
  map.put("inter_bold", Res.font.inter_bold)
  map.put("inter_extrabold", Res.font.inter_extrabold)
  map.put("inter_medium", Res.font.inter_medium)
  map.put("inter_regular", Res.font.inter_regular)
  map.put("inter_semibold", Res.font.inter_semibold)
}
