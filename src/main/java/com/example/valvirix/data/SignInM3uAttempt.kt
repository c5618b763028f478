package com.example.valvirix.data

import com.example.valvirix.data.m3u.M3uException
import com.example.valvirix.data.m3u.M3uRoute
import com.example.valvirix.data.m3u.m3uLoginRoute
import com.example.valvirix.data.m3u.normalizeM3uUrl
import com.example.valvirix.data.m3u.stringKey
import com.example.valvirix.data.xtream.ProviderRefusal
import com.example.valvirix.data.xtream.XtreamAuthException
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.friendlyError
import com.example.valvirix.i18n.translate

import java.util.concurrent.CancellationException

/**
 * The body of [Session.signInM3u]: signs in with an M3U playlist URL, or over the Xtream API when
 * the URL carries Xtream credentials. Returns whether the sign-in succeeded.
 */
internal suspend fun signInM3uAttempt(
    url: String,
    save: Boolean,
    profileName: String,
    onProgress: (bytesRead: Long, contentLength: Int) -> Unit,
): Boolean {
    // Reset before any early return, so neither a stale demo flag nor an earlier error survives
    // this attempt.
    Session.demoSession = false
    Session.signInError = null
    // A null result means the URL is unusable; the BadUrl message uses the current session
    // language.
    val trimmed = normalizeM3uUrl(url) ?: run {
        Session.signInError = translate(
            Language.fromCode(Session.languageCode), M3uException.Kind.BadUrl.stringKey
        )
        return false
    }
    // A playlist URL that carries Xtream Codes credentials is tried over the API first.
    var xtreamDeclined: XtreamAuthException? = null
    val route = m3uLoginRoute(trimmed)
    if (route is M3uRoute.Xtream) {
        val creds = XtreamCredentials(
            route.url.host, route.url.port, route.url.username, route.url.password, route.url.useHttps,
        )
        if (Session.signIn(creds, save, profileName)) return true
        // Only a NotAccepted refusal (or no recorded refusal) falls through to the M3U fetch;
        // that refusal is reported only if the fetch fails too.
        val refusal = Session.lastSignInRefusal
        // Any other refusal stops here, keeping the error Session.signIn already recorded.
        if (refusal != null && refusal.reason() != ProviderRefusal.NotAccepted) return false
        xtreamDeclined = refusal
        // Cleared so a successful M3U fetch ends with no error; the refusal is kept in
        // xtreamDeclined.
        Session.signInError = null
    }
    val client = Session.m3uClientFactory()
    try {
        val entries = client.fetch(trimmed, onProgress)
        // Every exit from the try closes the client exactly once.
        client.close()
        Session.cachedApi?.close()
        Session.cachedApi = null
        // The same "m3u_" plus hash key is used for the repository, the sync and the profile id,
        // so equal URLs share them.
        Session.applyRepository(M3uContentRepository(entries), "m3u_${trimmed.hashCode()}")
        Session.credentials = null
        Session.m3uUrl = trimmed
        Session.accountInfo = null
        Session.urlHidden = false
        Session.offline = false
        Session.offlineCacheAgeSeconds = null
        Session.startSync("m3u_${trimmed.hashCode()}", Session.m3uSourceCanon(trimmed))
        if (!save) {
            // An existing profile for this URL becomes active; otherwise the active one stays.
            Session.activeProfileId = Session.profiles.firstOrNull { it.m3uUrl == trimmed }?.id
                ?: Session.activeProfileId
        } else {
            val id = "m3u_${trimmed.hashCode()}"
            Session.upsertProfile(
                Profile(
                    id = id,
                    name = Session.profileNameFor(id, profileName, "M3U playlist"),
                    kind = "m3u",
                    m3uUrl = trimmed,
                )
            )
            Session.updatePersisted {
                it.copy(
                    savedCredentials = null,
                    rememberMe = true,
                    savedM3uUrl = trimmed,
                    savedAccountExpDate = null,
                    savedAccountStatus = "",
                    savedAccountMaxConns = 0,
                )
            }
        }
        return true
    } catch (e: CancellationException) {
        client.close()
        throw e
    } catch (t: Throwable) {
        client.close()
        // A NotAccepted Xtream refusal takes priority over the fetch failure in the message.
        Session.signInError = friendlyError(
            Language.fromCode(Session.languageCode), xtreamDeclined ?: t
        )
        return false
    }
}
