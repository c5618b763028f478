package com.example.valvirix.ui

import androidx.compose.ui.platform.UriHandler
import com.example.valvirix.data.Session
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.data.license.opensDownloadPage
import com.example.valvirix.data.license.printsDownloadAddress
import com.example.valvirix.platformIsTelevision

/**
 * Handles the standing-notice routes:
 *   notice:download — opens the download page where the build allows it, otherwise shows
 *                     the download address on a card.
 *   notice:listing-* — opens the first listing target that the system handler accepts.
 * Failures to open an address are ignored.
 */
fun openStandingNotice(route: String, uriHandler: UriHandler) {
    // Any other route falls through and does nothing.
    when (route) {
        "notice:download" -> {
            // Whether to open the page and which address to print both follow from
            // StoreBuild.linksOut and the platform flag.
            if (opensDownloadPage(StoreBuild.linksOut, platformIsTelevision)) {
                // Hand the address to the system handler (browser).
                runCatching { uriHandler.openUri("https://app-site.example/download") }
            } else {
                // Show the download address on a card instead of opening it.
                Session.showDownloadAddressCard(printsDownloadAddress(StoreBuild.linksOut, platformIsTelevision))
            }
        }
        // Try each listing target in order until one opens.
        "notice:listing-self" -> {
            // An openUri that throws counts as a failure, and the first success stops the search.
            // With no targets, or none that open, nothing happens.
            StoreBuild.listingTargets(platformIsTelevision).firstOrNull {
                runCatching { uriHandler.openUri(it) }.isSuccess
            }
        }
        "notice:listing-sibling" -> {
            // Same search, with StoreBuild.siblingListingUrl also passed to listingTargets.
            val targets = StoreBuild.listingTargets(
                platformIsTelevision, StoreBuild.siblingListingUrl,
            )
            targets.firstOrNull { runCatching { uriHandler.openUri(it) }.isSuccess }
        }
    }
}

/** True for the standing-notice routes. */
fun isStandingNoticeRoute(route: String): Boolean =
    route == "notice:listing-self" ||
        route == "notice:listing-sibling" ||
        route == "notice:download"
