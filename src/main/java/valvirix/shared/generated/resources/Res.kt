/*
 * Res is the root that all generated resources hang from. readBytes and getUri prepend the
 * package's resource directory to a relative path. The empty nested objects only serve as
 * receivers for the generated extension properties.
 */
package valvirix.shared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
object Res {
  /**
   * The path is relative: readBytes("font/inter_bold.ttf") reads
   * composeResources/valvirix.shared.generated.resources/font/inter_bold.ttf.
   */
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/valvirix.shared.generated.resources/" + path)

  /**
   * This builds the same full path as readBytes but is not a suspend function. For example,
   * getUri("drawable/app_icon_streameow.png") resolves the icon's file.
   */
  @OptIn(InternalResourceApi::class)
  fun getUri(path: String): String =
      getResourceUri("composeResources/valvirix.shared.generated.resources/" + path)

  object drawable
  object string
  object array
  object plurals
  object font
}
