package com.belbenix.launcherio2026.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Focus handlers for the home tab sections: each one scrolls its section into view once it gains focus.
private fun homeTabFeaturedBringIntoView(scope: CoroutineScope, featuredRequester: BringIntoViewRequester, focus: FocusState) {
    // isFocused counts only this node holding focus itself, so focus on a child inside the
    // featured section does not scroll it.
    if (focus.isFocused) {
        // bringIntoView suspends, so it is launched in the scope rather than called from the
        // non-suspending focus callback.
        scope.launch { featuredRequester.bringIntoView() }
    }
}

private fun homeTabCategoriesBringIntoView(scope: CoroutineScope, categoriesRequester: BringIntoViewRequester, focus: FocusState) {
    // hasFocus also counts focus held by any descendant, so each focus change between items inside
    // the section requests the scroll again.
    if (focus.hasFocus) {
        scope.launch { categoriesRequester.bringIntoView() }
    }
}

private fun homeTabAppsBringIntoView(scope: CoroutineScope, appsRequester: BringIntoViewRequester, focus: FocusState) {
    if (focus.hasFocus) {
        scope.launch { appsRequester.bringIntoView() }
    }
}

private fun homeTabLancamentosBringIntoView(scope: CoroutineScope, lancamentosRequester: BringIntoViewRequester, focus: FocusState) {
    if (focus.hasFocus) {
        scope.launch { lancamentosRequester.bringIntoView() }
    }
}
