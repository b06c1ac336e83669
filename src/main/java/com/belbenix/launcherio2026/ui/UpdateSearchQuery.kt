/*
 * A (String) -> Unit callback; each invoke passes the query unchanged to updateSearchQuery.
 */
package com.belbenix.launcherio2026.ui

internal class UpdateSearchQuery(private val receiver: LauncherViewModel) : Function1<String, Unit> { override fun invoke(query: String) { receiver.updateSearchQuery(query) } }
