package com.example.valvirix.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The app's state: what is signed in, what the user chose, and the work that runs in the
 * background. Screens read its Compose-backed properties and call its actions; what survives a
 * restart is kept in [PersistedState] through [PersistenceStore].
 */
object Session {
    // region core: persisted state
    private val store = PersistenceStore()

    /** The state as last saved; every change goes through [updatePersisted]. */
    var persisted by mutableStateOf(PersistedState())
        private set

    /** Applies [change] to the persisted state and saves it. */
    fun updatePersisted(change: (PersistedState) -> PersistedState) {
        persisted = change(persisted)
        store.save(persisted)
    }
    // endregion

    // region start, access, licence, update

    // endregion

    // region sign-in, profiles, refresh, offline

    // endregion

    // region home, navigation

    // endregion

    // region browse, favourites, follows, hidden, kids

    // endregion

    // region details, search, watch progress

    // endregion

    // region playback, downloads

    // endregion

    // region guide, reminders

    // endregion

    // region settings, parental, language
    /** The text of [key] in the chosen language, or [default] when the catalog has none for it. */
    fun trOrDefault(key: String, default: String): String =
        com.example.valvirix.i18n.translate(com.example.valvirix.i18n.Language.fromCode(languageCode), key)
            .let { if (it == key) default else it }


    // endregion

    // region device playlists, sync, favourites sharing

    // endregion

    // region notifications, what's new, onboarding

    // endregion
}
