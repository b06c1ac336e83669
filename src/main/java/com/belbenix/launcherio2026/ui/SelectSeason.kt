/*
 * An (Int) -> Unit callback; each invoke passes the season number unchanged to selectSeason.
 */
package com.belbenix.launcherio2026.ui

internal class SelectSeason(private val receiver: LauncherViewModel) : Function1<Int, Unit> { override fun invoke(season: Int) { receiver.selectSeason(season) } }
