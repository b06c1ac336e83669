package com.belbenix.launcherio2026.ui

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity

private fun Context.findActivity(): ComponentActivity? {
    var ctx: Context? = this
    while (ctx != null) {
        if (ctx is ComponentActivity) return ctx
        // Unwraps ContextWrapper layers; a context that is neither an activity nor a wrapper ends
        // the loop with null.
        ctx = (ctx as? ContextWrapper)?.baseContext
    }
    return null
}
