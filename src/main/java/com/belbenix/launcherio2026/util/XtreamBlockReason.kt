/*
 * Categories for why an account is refused, carried by an invalid status.
 */
package com.belbenix.launcherio2026.util

enum class XtreamBlockReason {
    NOT_FOUND,
    BANNED,
    DISABLED,
    EXPIRED
}
