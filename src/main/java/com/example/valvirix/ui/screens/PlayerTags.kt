/*
 * Groups constant string identifiers for player elements in one shared object.
 */
package com.example.valvirix.ui.screens

object PlayerTags {
    const val ROOT = "player.root"
    const val PLAY = "player.play"
    /**
     * The string value ends in "10", which the constant name omits.
     */
    const val REPLAY = "player.replay10"
    const val EPISODES = "player.episodes"
}
