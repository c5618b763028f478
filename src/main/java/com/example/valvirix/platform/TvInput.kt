package com.example.valvirix.platform

import androidx.compose.ui.focus.FocusDirection

/**
 * Process-wide routing of TV-remote input: focus movement, media keys,
 * focused-card activation and context-menu actions.
 */
object TvInput {
    var moveFocus: ((FocusDirection) -> Boolean)? = null

    /**
     * @return true if the key was consumed.
     */
    var mediaKeyHandler: ((TvMediaKey) -> Boolean)? = null

    var textSessionActive: Boolean = false

    /** Marks whether a text field is being edited, so remote keys go to the text. */
    @JvmName("changeTextSessionActive")
    fun setTextSessionActive(active: Boolean) { textSessionActive = active }

    /**
     * Activation action of the currently focused surface, registered with
     * [setFocusedAction] and fired by [activateFocused].
     */
    private var focusedAction: (() -> Unit)? = null

    /**
     * Context-menu action of the currently focused surface, registered with
     * [setFocusedMenuAction]. Tracked separately from [focusedAction] because
     * not every focused card supports a context menu.
     */
    private var menuAction: (() -> Unit)? = null

    /**
     * Fires the registered [menuAction], if any.
     *
     * @return true if a menu action was present and fired.
     */
    fun fireMenuAction(): Boolean {
        // Runs synchronously. The action may itself clear or replace menuAction.
        val action = menuAction ?: return false
        action()
        return true
    }

    /**
     * Routes one TV media-key press:
     *  * [TvMediaKey.Menu] first goes to [fireMenuAction]; only when no menu
     *    action is registered does it fall through to [mediaKeyHandler].
     *  * every other key goes to [mediaKeyHandler].
     *
     * @return true if the key was consumed.
     */
    fun dispatchMediaKey(k: TvMediaKey): Boolean {
        // Menu tries the context menu first. With none registered, the key still reaches
        // mediaKeyHandler.
        if (k == TvMediaKey.Menu && fireMenuAction()) return true
        // A missing handler and a false result both count as not consumed.
        return mediaKeyHandler?.invoke(k) == true
    }

    fun setFocusedAction(token: Any, action: () -> Unit) {
        // The latest registration wins. The previous owner's later clear is ignored because its
        // token no longer matches.
        latestToken = token; focusedAction = action
    }

    fun clearFocusedAction(token: Any) {
        // Identity check: only the exact object passed to setFocusedAction clears the slot. A card
        // losing focus after another card registered cannot wipe the newer action.
        if (latestToken === token) { latestToken = null; focusedAction = null }
    }

    /** Owner of [focusedAction]; only the same token can clear it. */
    private var latestToken: Any? = null

    /**
     * False again once the owning token clears its action.
     */
    val hasFocusedAction: Boolean get() = focusedAction != null

    /**
     * Registers the focused card's context-menu action. Same clear-only-if-
     * current-owner token rule as [setFocusedAction]/[clearFocusedAction],
     * in a separate slot from the activation action.
     */
    fun setFocusedMenuAction(token: Any, action: () -> Unit) {
        latestMenuToken = token; menuAction = action
    }

    fun clearFocusedMenuAction(token: Any) {
        // Same identity rule as clearFocusedAction, so a stale owner cannot clear a newer menu
        // action.
        if (latestMenuToken === token) { latestMenuToken = null; menuAction = null }
    }

    /** Owner of [menuAction]; same guard as [latestToken]. */
    private var latestMenuToken: Any? = null

    /**
     * Fires the focused card's registered action, if any.
     *
     * @return true if a focused action was present and fired.
     */
    fun activateFocused(): Boolean {
        val action = focusedAction ?: return false
        action()
        return true
    }
}
