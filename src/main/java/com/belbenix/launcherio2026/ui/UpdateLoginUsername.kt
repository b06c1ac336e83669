/*
 * A (String) -> Unit callback; each invoke passes the username unchanged to updateLoginUsername.
 */
package com.belbenix.launcherio2026.ui

internal class UpdateLoginUsername(private val receiver: LauncherViewModel) : Function1<String, Unit> { override fun invoke(username: String) { receiver.updateLoginUsername(username) } }
