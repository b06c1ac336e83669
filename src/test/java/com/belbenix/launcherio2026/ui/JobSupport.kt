package com.belbenix.launcherio2026.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import com.belbenix.launcherio2026.Host
import com.belbenix.launcherio2026.MainActivity
import com.belbenix.launcherio2026.StandIns
import com.belbenix.launcherio2026.ui.model.SearchResultItem
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared steps of the ui job tests: MainActivity and its view model, the screen, login, search, apps. */
val app get() = RuntimeEnvironment.getApplication()
/**
 * The current UI state.
 */
val LauncherViewModel.s get() = uiState.value

/**
 * Controllers of the activities opened by the current test, for closeActivities.
 */
private val opened = mutableListOf<ActivityController<*>>()

/** Destroys the test's activities (their view models stop polling) and lets their last frame run. */
fun closeActivities() {
    // The list is emptied before destroying, so a failing destroy leaves nothing behind for the
    // next test.
    opened.toList().also { opened.clear() }.forEach { it.pause().stop().destroy() }
    Host.idleFor(100)
    Host.forgetApplication()
}

fun mainActivity(): Pair<MainActivity, LauncherViewModel> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
    // The activity's own view model, the same instance its screen reads.
    return main to ViewModelProvider(main)[LauncherViewModel::class.java]
}

/**
 * A view model with no screen, returned once the panel has loaded.
 */
fun readyVm() = LauncherViewModel(app).also { vm -> Host.idleUntil("the panel") { !vm.s.isPanelLoading } }

/** Clicks the card whose label is drawn after its clickable surface, not inside it. */
fun tapCard(a: Activity, label: String) {
    // Among a node's children, takes the last clickable one before the first child whose text
    // contains the label, else searches deeper; maxOf(0, …) covers indexOfFirst's -1, which take()
    // would reject.
    fun find(n: SemanticsNode): SemanticsNode? =
        n.children.take(maxOf(0, n.children.indexOfFirst { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { label in it.text } }))
            .lastOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null } ?: n.children.firstNotNullOfOrNull { find(it) }
    val card = Host.roots(a).firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) }
        ?: throw AssertionError("no card $label")
    // Runs the semantics click action directly, without a touch event.
    card.config[SemanticsActions.OnClick].action!!.invoke()
    Host.idleFor(50)
}

/** Whether the text [label] is drawn whole, not cut short for want of room. */
fun shownWhole(a: Activity, label: String): Boolean {
    // Exact text match, unlike tapCard's substring match.
    fun find(n: SemanticsNode): SemanticsNode? = n.takeIf { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } }
        ?: n.children.firstNotNullOfOrNull { find(it) }
    val node = Host.roots(a).firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) } ?: throw AssertionError("no text $label")
    val layout = mutableListOf<TextLayoutResult>()
    node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
    // Only the first line is checked for an ellipsis.
    return !layout.single().isLineEllipsized(0)
}

/** Logs in through the login dialog that [route] opens and waits for the route's content. */
fun LauncherViewModel.login(route: String = "movies", user: String = "demo") {
    navigate(route)
    updateLoginUsername(user)
    updateLoginPassword("demo")
    submitLogin()
    // Waiting for categories as well ensures the route's content has arrived, not only the
    // session.
    Host.idleUntil("login into $route") { s.session != null && !s.contentLoading && s.categories.isNotEmpty() }
}

/** Runs a search as the dialog does and waits for its results. */
fun LauncherViewModel.search(q: String): List<SearchResultItem> {
    openSearchDialog()
    updateSearchQuery(q)
    executeSearch()
    // A query with no results never satisfies this wait.
    Host.idleUntil("results for $q") { !s.searchLoading && s.searchResults.isNotEmpty() }
    return s.searchResults
}

/** A launchable app installed on the device. */
fun install(pkg: String, label: String) = shadowOf(app.packageManager).run {
    // A package with a labelled activity carrying MAIN and LAUNCHER, so launcher app queries list
    // it.
    installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
    val main = addActivityIfNotPresent(ComponentName(pkg, "$pkg.Main")).apply { nonLocalizedLabel = label }
    addIntentFilterForActivity(ComponentName(pkg, main.name), IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Presses [codes] on the remote, each down and up, after the dialogs' initial focus request (a delay in real time). */
fun press(a: Activity, vararg codes: Int) {
    Thread.sleep(500)
    Host.idleFor(50)
    codes.forEach { code ->
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        Host.idleFor(50)
    }
}

/**
 * Consumes the next started activity.
 */
fun started(): Intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")

fun panel(from: String, to: String) = StandIns.editPanel { it.replace(from, to) }

/**
 * Replaces the key's array up to its first "]", so a nested array would be cut; items go into a
 * regex replacement, where "$" and "\" are special.
 */
fun panelList(key: String, items: String) = StandIns.editPanel { it.replace(Regex("\"$key\": \\[[^]]*]"), "\"$key\": [$items]") }
