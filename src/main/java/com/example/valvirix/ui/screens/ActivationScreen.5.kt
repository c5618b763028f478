package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.valvirix.i18n.tr

// Wide activation layout: the brand panel with its feature list on one side and
// the scrolling form on the other.
@Composable
private fun BoxWithConstraintsScope.WideLayout(
    headline: ActivationHeadline,
    support: Boolean,
    workerMessage: String?,
    bothApps: Boolean,
    bothAppsHeader: @Composable (fixedDarkGround: Boolean) -> Unit,
    form: @Composable (hideEntryControls: Boolean) -> Unit,
    formTail: @Composable () -> Unit,
) {
    // The support-contact block goes into the brand panel only when the window
    // is both wide and tall enough; otherwise it sits below the form.
    val supportInPane = support &&
        maxWidth >= SupportPaneMinWidth && maxHeight >= SupportPaneMinHeight
    // The feature list needs enough height, and more of it when the support
    // block shares the brand panel.
    val roomForFeatures = maxHeight >= 560.dp
    // This only matters when supportInPane is true. Otherwise the 560dp check alone decides.
    val roomForFeaturesBesideSupport = maxHeight >= FeaturesBesideSupportMinHeight
    Row(
        modifier = Modifier.fillMaxSize(),
    ) {
        // The feature list appears only for the EnterKey headline with at least 560dp of height,
        // and when support shares the panel the taller FeaturesBesideSupportMinHeight must also be
        // met. EnterKey uses the ac_headline and ac_sub texts rather than its own title keys.
        BrandPanel(
            headline = if (headline == ActivationHeadline.EnterKey) tr("ac_headline") else tr(headline.titleKey),
            subline = if (headline == ActivationHeadline.EnterKey) tr("ac_sub") else tr(headline.subtitleKey),
            features = if (roomForFeatures && headline == ActivationHeadline.EnterKey &&
                (!supportInPane || roomForFeaturesBesideSupport)) listOf(
                "\uD83D\uDD11" to tr("ac_feat_key"),
                "\uD83C\uDD94" to tr("ac_feat_device"),
                "\u26A1" to tr("ac_feat_instant"),
            ) else emptyList(),
            modifier = Modifier.weight(1.05f),
            existingCustomerHeader = if (bothApps) {
                { bothAppsHeader(true) }
            } else null,
            heroMessage = workerMessage ?: "",
            supportPane = if (supportInPane) ({
                // The brand panel gives this block a fixed dark ground, so it is drawn for dark,
                // as is the both-apps header.
                SupportContact(
                    qrSize = 96.dp,
                    onFixedDarkGround = true,
                    modifier = Modifier.fillMaxHeight(),
                )
            }) else null,
        )
        // The weights 1.05 and 0.95 make the brand panel slightly wider than the form.
        Column(
            modifier = Modifier
                .weight(0.95f)
                .fillMaxHeight()
                // The scroll sits outside the padding so it spans the whole pane.
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 60.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The wide layout never hides the entry controls.
            form(false)
            // Support contact below the form when it isn't shown in the brand panel.
            if (support && !supportInPane) {
                // Here the block sits on the form's own ground, so it is not drawn for dark.
                SupportContact(
                    qrSize = 96.dp,
                    onFixedDarkGround = false,
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .padding(top = 16.dp),
                )
            }
            formTail()
        }
    }
}
