/*
 * Function object that forwards a category, or null, to LauncherViewModel.selectCategory.
 */
package com.belbenix.launcherio2026.ui

internal class SelectCategory(private val receiver: LauncherViewModel) : Function1<String?, Unit> { override fun invoke(category: String?) { receiver.selectCategory(category) } }
