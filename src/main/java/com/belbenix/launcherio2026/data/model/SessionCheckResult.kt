/*
 * Result of a session check: the session, which may be null, together with the account status.
 */
package com.belbenix.launcherio2026.data.model

import com.belbenix.launcherio2026.data.session.XtreamSession
import com.belbenix.launcherio2026.util.XtreamAccountStatus

data class SessionCheckResult(
    val session: XtreamSession?,
    val accountStatus: XtreamAccountStatus
)
