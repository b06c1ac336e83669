/*
 * Account check result: either valid, or invalid with a block reason and user message.
 */
package com.belbenix.launcherio2026.util

sealed class XtreamAccountStatus {
    object Valid : XtreamAccountStatus()
    data class Invalid(val reason: XtreamBlockReason, val message: String) : XtreamAccountStatus()
}
