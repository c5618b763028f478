package com.example.valvirix.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.valvirix.data.license.APP_VERSION
import com.example.valvirix.data.license.LicenseClient
import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.license.adoptedKey
import com.example.valvirix.data.license.compareVersions
import com.example.valvirix.data.license.generateDeviceId
import com.example.valvirix.data.license.isUsable
import com.example.valvirix.data.license.platformDeviceId
import com.example.valvirix.data.license.rememberTypedKey
import com.example.valvirix.data.license.settleLicenseCheck

/**
 * The app's state: what is signed in, what the user chose, and the work that runs in the
 * background. Screens read its Compose-backed properties and call its actions; what survives a
 * restart is kept in [PersistedState] through [PersistenceStore].
 */
object Session {
    // region core: persisted state
    private val store = PersistenceStore()

    /** The state as last saved; every change goes through [updatePersisted]. Read from disk when
     *  the object is first used, so nothing saves over the file before it was read. */
    var persisted by mutableStateOf(store.load())
        private set

    /** Reads the saved state back from disk, then checks the access gate (the cold-open path,
     *  before the licence check). */
    suspend fun restore() {
        persisted = store.load()
        restoreAccessCheck()
    }

    /** Applies [change] to the persisted state and saves it. */
    fun updatePersisted(change: (PersistedState) -> PersistedState) {
        persisted = change(persisted)
        store.save(persisted)
    }
    // endregion

    // region start, access, licence, update
    /** True once the access gate has answered (or couldn't be reached). */
    var accessChecked by mutableStateOf(false)
        private set

    /** True while the operator's access gate asks this user for its PIN. */
    var accessPinRequired by mutableStateOf(false)
        private set

    /** The user name the access gate checks: the saved sign-in's, blank before one. */
    private val accessUsername: String get() = persisted.savedCredentials?.username.orEmpty()

    /** Reads the access gate. A gate that can't be read, or is off, asks nothing; an enabled gate
     *  asks every user that is not on its allow-list for the PIN. */
    suspend fun checkAccess() {
        try {
            val gate = fetchAccessGate()
            accessPinRequired = gate != null && gate.enabled && accessUsername !in gate.allowedUsers
        } finally {
            accessChecked = true
        }
    }

    /** Checks [pin] with the access gate; an accepted PIN opens the gate. */
    suspend fun submitAccessPin(pin: String): Boolean {
        val ok = validateAccessPin(pin, accessUsername)
        if (ok) accessPinRequired = false
        return ok
    }

    val licenseClient: LicenseClient by lazy { LicenseClient() }

    /** The licence server's last answer: this run's, else the saved one. */
    var license by mutableStateOf<LicenseResult?>(persisted.savedLicense)
        private set

    /** True while the app must stay on the activation screen. Until this run's check answers,
     *  the saved answer holds within its offline grace. */
    var licenseActivationRequired by mutableStateOf(offlineActivationRequired(persisted.savedLicense))
        private set

    /** True once the licence server itself answered during this run. */
    var licenseVerified by mutableStateOf(false)
        private set

    /** True when no licence check has ever succeeded on this device. */
    val licenseNeverChecked: Boolean get() = persisted.licenseCheckedAt == null

    /** The contact e-mail sent with licence calls; null when none was given. */
    val licenseEmail: String? get() = persisted.contactEmail.takeIf { it.isNotBlank() }

    /** True when the licence server says this version is too old to run. */
    var updateRequired by mutableStateOf(false)
        private set

    /** This device's id, as the licence server knows it. */
    val deviceId: String by lazy { platformDeviceId() ?: ("jvm-" + generateDeviceId()) }

    /** The id shown for pairing and typed into other apps: the licence device id. */
    val deviceIdForPairing: String get() = deviceId

    @JvmName("readDeviceIdForPairing")
    fun getDeviceIdForPairing(): String = deviceIdForPairing

    /** The white-label brand the licence belongs to; blank for the plain app. */
    val brandId: String get() = license?.brandId.orEmpty()

    val brandName: String get() = persisted.brandName

    val appDisplayName: String get() = brandName.ifBlank { "Streameow" }

    /** The brand's logo letter; "S" draws the app's own mark. */
    val appLogoLetter: String get() = persisted.brandLogoLetter.ifBlank { "S" }

    /**
     * Validates the saved key (or asks for the trial when none is saved) and settles the gates.
     * When the server can't be reached, the saved answer is trusted only within its offline grace.
     */
    suspend fun checkLicense() {
        val held = persisted.licenseKey.takeIf { it.isNotBlank() }
        val outcome = settleLicenseCheck(
            hadKey = held != null,
            check = { checkLicenseOutcome(held) },
            trialCheck = { licenseOutcome() },
        )
        val answer = outcome.answer
        if (answer == null) {
            val saved = persisted.savedLicense
            license = saved
            licenseActivationRequired = offlineActivationRequired(saved)
            updateRequired = saved != null && needsUpdate(saved)
            return
        }
        val kept = if (outcome.keepKey) held.orEmpty() else ""
        adoptLicense(answer, adoptedKey(kept, answer) ?: kept)
        if (answer.brandId.isNotBlank()) {
            licenseClient.fetchBrandConfig(answer.brandId)?.let { brand ->
                updatePersisted {
                    it.copy(brandName = brand.displayName, brandAccent = brand.accentColor,
                        brandLogoLetter = brand.logoLetter)
                }
            }
        }
    }

    /** Activates this device with a typed [key]. */
    suspend fun activateWithKey(key: String): ActivationOutcome {
        val typed = key.trim()
        val answer = licenseClient.activate(deviceId, typed, licenseEmail) ?: return ActivationOutcome.UNREACHABLE
        adoptLicense(answer, if (rememberTypedKey(answer)) typed else persisted.licenseKey)
        return if (answer.isUsable()) ActivationOutcome.ACTIVATED else ActivationOutcome.REJECTED
    }

    /** Takes a licence server answer: the gates follow it and it is saved with [key]. */
    private fun adoptLicense(answer: LicenseResult, key: String) {
        license = answer
        licenseVerified = true
        licenseActivationRequired = !answer.isUsable()
        updateRequired = needsUpdate(answer)
        updatePersisted {
            it.copy(savedLicense = answer, licenseKey = key, licenseCheckedAt = System.currentTimeMillis())
        }
    }

    private fun offlineActivationRequired(saved: LicenseResult?): Boolean = activationRequiredOffline(
        saved?.status,
        persisted.licenseCheckedAt?.let { it / 1000 },
        System.currentTimeMillis() / 1000,
    )

    private fun needsUpdate(answer: LicenseResult): Boolean =
        answer.updateRequired ||
            (answer.minVersion.isNotBlank() && compareVersions(APP_VERSION, answer.minVersion) < 0)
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
