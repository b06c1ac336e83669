/*
 * Compose disposal result that detaches a lifecycle observer from its owner when the effect leaves
 * composition or restarts.
 */
package com.belbenix.launcherio2026.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class MainShellDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Removing the observer here stops it receiving lifecycle events after disposal.
     */
    override fun dispose(): Unit {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
