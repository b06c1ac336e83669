/*
 * A (String) -> Unit callback; each invoke passes the password unchanged to updateLoginPassword.
 */
package com.belbenix.launcherio2026.ui

internal class UpdateLoginPassword(private val receiver: LauncherViewModel) : Function1<String, Unit> { override fun invoke(password: String) { receiver.updateLoginPassword(password) } }
