/*
 * Declares the drawable resources as lazily created extension properties on Res.drawable, and each
 * resource points at one file under the MD prefix. A collector function puts all three into a
 * caller-supplied map, which is how Res.allDrawableResources gets filled.
 */
@file:OptIn(InternalResourceApi::class)

package valvirix.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * The resource paths below join this prefix with a relative path, for example
 * "${MD}drawable/app_icon_streameow.png".
 */
private const val MD: String = "composeResources/valvirix.shared.generated.resources/"

@delegate:ResourceContentHash(-1533873384)
internal val Res.drawable.app_icon_streameow: DrawableResource by lazy {
      DrawableResource(
    "drawable:app_icon_streameow", 
        setOf(
          ResourceItem(setOf(), "${MD}drawable/app_icon_streameow.png", -1, -1),
        )
      )
    }

@delegate:ResourceContentHash(585635764)
internal val Res.drawable.app_icon_streameow_pro: DrawableResource by lazy {
      DrawableResource(
    "drawable:app_icon_streameow_pro", 
        setOf(
          ResourceItem(setOf(), "${MD}drawable/app_icon_streameow_pro.png", -1, -1),
        )
      )
    }

@delegate:ResourceContentHash(470159096)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      // The file here is an .xml file, unlike the two .png icons above, but the declaration
      // pattern is the same.
      DrawableResource(
    "drawable:compose_multiplatform", 
        setOf(
          ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
        )
      )
    }

/**
 * This function's keys are the bare names without "drawable:", and put replaces any entry already
 * stored under the same key.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("app_icon_streameow", Res.drawable.app_icon_streameow)
  map.put("app_icon_streameow_pro", Res.drawable.app_icon_streameow_pro)
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
}
