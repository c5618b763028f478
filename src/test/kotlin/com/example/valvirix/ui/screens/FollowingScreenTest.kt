package com.example.valvirix.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.example.valvirix.data.FollowTokens
import com.example.valvirix.data.Session
import com.example.valvirix.ui.nav.Screen
import kotlin.test.Test
import kotlin.test.assertEquals

/** A followed category counts what the provider adds to it, until the user opens it. */
@OptIn(ExperimentalTestApi::class)
class FollowingScreenTest {
    @Test
    fun aFollowedCategoryCountsATitleThePanelAdds() = runComposeUiTest { OwnPanel().use { panel ->
        panel.signInFresh()
        // As the Movies header's Follow chip does, with the category's two titles as the baseline.
        Session.toggleFollowCategory(FollowTokens.movieCategory("Action"), "Action", 2)
        var opened: Pair<Screen, String>? = null
        setContent { FollowingScreen({ tab, label -> opened = tab to label }, {}) }
        awaitText("Action")
        panel.add("movies", """{"stream_id": 206, "name": "Iron Tide", "category_id": "11", "rating": "6.5"}""")
        onNodeWithText(en("fol_check")).performClick()
        val badge = "+1 " + en("fol_new")
        awaitText(badge)
        onNodeWithText("Action").performClick()
        assertEquals(Screen.Movies to "Action", opened)
        waitForNoText(badge)
    } }
}
