package com.example.valvirix.data.license

/**
 * What this build may do outside the app. The desktop build is downloaded from the product site,
 * not from a store, so it may open outside web addresses.
 */
object StoreBuild {
    /** True when the build may open links to outside pages (buy, support, download). */
    const val linksOut: Boolean = true

    /** This app's own listing: the download page. */
    val selfListingUrl: String = DOWNLOAD_URL

    /** The listing of the sibling app that one key also covers. */
    val siblingListingUrl: String = "$SITE_URL/streameow"

    /** The addresses to try, in order, to open a listing. The desktop has no store app to hand the
     *  listing to, so the web page is the only target on every screen. */
    fun listingTargets(isTelevision: Boolean, listingUrl: String = selfListingUrl): List<String> =
        listOf(listingUrl)
}

/** The download page is opened where links may go out and a browser is at hand. */
fun opensDownloadPage(linksOut: Boolean, isTelevision: Boolean): Boolean = linksOut && !isTelevision

/** A television build that may link out shows the download address on a card instead. */
fun printsDownloadAddress(linksOut: Boolean, isTelevision: Boolean): Boolean = linksOut && isTelevision
