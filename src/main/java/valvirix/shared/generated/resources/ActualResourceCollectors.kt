/*
 * Builds one name-keyed lookup map per resource kind and exposes each map as an extension property
 * on Res. Each map is filled by a lazy delegate on its first read and then reused. The drawable
 * and font maps are filled by the collector functions. The string, string array and plural maps
 * are never filled, so they stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package valvirix.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The lazy block runs once, and the collector puts entries into a fresh map. The keys drop the
 * kind prefix, so the key is "app_icon_streameow" while the resource id is
 * "drawable:app_icon_streameow".
 */
private val allDrawableResourcesLazy: Map<String, DrawableResource> by lazy {
    val map = mutableMapOf<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    map
}

/**
 * No collector is called here, so Res.allStringResources is always an empty map.
 */
private val allStringResourcesLazy: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    map
}

private val allStringArrayResourcesLazy: Map<String, StringArrayResource> by lazy {
    val map = mutableMapOf<String, StringArrayResource>()
    map
}

private val allPluralStringResourcesLazy: Map<String, PluralStringResource> by lazy {
    val map = mutableMapOf<String, PluralStringResource>()
    map
}

private val allFontResourcesLazy: Map<String, FontResource> by lazy {
    val map = mutableMapOf<String, FontResource>()
    _collectCommonMainFont0Resources(map)
    map
}

val Res.allDrawableResources: Map<String, DrawableResource>
    get() = allDrawableResourcesLazy

val Res.allStringResources: Map<String, StringResource>
    get() = allStringResourcesLazy

val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = allStringArrayResourcesLazy

val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = allPluralStringResourcesLazy

/**
 * The property is declared as a read-only Map, and every read returns the same lazily built
 * instance.
 */
val Res.allFontResources: Map<String, FontResource>
    get() = allFontResourcesLazy
