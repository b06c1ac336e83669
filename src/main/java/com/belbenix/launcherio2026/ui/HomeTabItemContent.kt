package com.belbenix.launcherio2026.ui

import android.content.Context
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.belbenix.launcherio2026.data.model.PanelApp
import com.belbenix.launcherio2026.ui.components.CardsKt

/**
 * Renders one home-row card per index; items must hold an entry at every index the lazy list
 * passes, or items[index] throws.
 */
class HomeTabItemContent(
    private val items: List<PanelApp>,
    private val viewModel: LauncherViewModel,
    private val context: Context
) : Function4<TvLazyListItemScope, Int, Composer, Int, Unit> {
    @OptIn(ComposeCompilerApi::class)
    override fun invoke(scope: TvLazyListItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C129@6039L22:LazyDsl.kt#xqsa4k")
        var dirty = changed

        // Low two bits of changed are zero when the caller gave no stability info for scope, so it
        // is compared here: 4 marks changed, 2 marks same.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) { 4 } else { 2 }
        }

        // Bits 4 and 5 carry the same state for index: 32 marks changed, 16 marks same.
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) { 32 } else { 16 }
        }

        // Mask 147 keeps both param fields plus bit 0; 146 means both are unchanged and bit 0 is
        // clear, so the whole item can be skipped when the composer allows it.
        if ((dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) { traceEventStart(-522110153, dirty, -1, "androidx.tv.foundation.lazy.list.items.<anonymous> (LazyDsl.kt:129)") }
            val app = items[index]
            val changedApp = dirty and 14
            composer.startReplaceGroup(-51490559)
            sourceInformation(composer, "C*494@21977L38,487@21633L408:MainShell.kt#d6izvm")
            // A null name falls back to the literal label so the card never gets a null title.
            val name = app.name ?: "App"
            val iconUrl = app.iconUrl
            val width: Dp = 118.dp
            val height: Dp = 66.dp
            val padding: Dp = 8.dp
            composer.startReplaceGroup(-140197680)
            sourceInformation(composer, "CC(remember):MainShell.kt#9igjgp")

            val instancesChanged = composer.changedInstance(viewModel) or composer.changedInstance(context)
            // The click action is rebuilt when app, viewModel or context changes, or on the first
            // pass when nothing is remembered yet.
            val invalid = ((((changedApp and 112) xor 48) > 32 && composer.changed(app)) || (changedApp and 48) == 32) or instancesChanged

            val cached = composer.rememberedValue()
            val value: Any?

            // Reuse the remembered click action unless its inputs changed
            if (!invalid && cached !== Composer.Empty) {
                value = cached
            } else {
                // A new action captures the current viewModel, context and app so a tap never uses
                // stale ones.
                value = OpenAppAction(viewModel, context, app)
                composer.updateRememberedValue(value)
            }

            @Suppress("UNCHECKED_CAST")
            val onClick = value as Function0<Unit>
            composer.endReplaceGroup()

            // The two trailing ints are Compose change and default masks for the card's
            // parameters; they must match its signature if arguments are added or reordered.
            CardsKt.`AppCard-A7LmmSM`(
                name,
                iconUrl,
                null,
                onClick,
                null,
                width,
                height,
                padding,
                false,
                null,
                composer,
                115015680,
                532
            )

            // Closes the outer replace group opened before the remember group; the two must stay
            // balanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) { traceEventEnd() }
        }
    }
}
