package com.belbenix.launcherio2026

import android.app.Activity
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.belbenix.launcherio2026.data.network.NetworkClient
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.util.ReflectionHelpers

/**
 * Test host helpers: frames that follow the clock, idling until a condition holds, the texts on
 * screen and clicks through the Compose semantics tree, and the stubs/servers stand-ins as the
 * launcher's panel, Xtream server and TMDB.
 */
object Host {
    /**
     * Runs before every test and must precede building any activity.
     */
    fun start() {
        // Frames follow the clock as on a device; otherwise endless animations never let the looper idle.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // Compose's AndroidUiDispatcher.Main is one per JVM: it keeps the first test's Choreographer and its
        // "callback posted" flags, while Robolectric replaces the one and drops the posted callbacks between
        // tests, which would stop recomposition for the rest of the JVM.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        // Points the shared dispatcher and its frame clock at this test's Choreographer.
        ReflectionHelpers.setField(ui, "choreographer", Choreographer.getInstance())
        ReflectionHelpers.setField(ui.frameClock, "choreographer", Choreographer.getInstance())
        ReflectionHelpers.setField(ui, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(ui, "scheduledFrameDispatch", false)
        // Must happen before MainShell builds its view model, or the last test's application is
        // reused.
        forgetApplication()
        StandIns.start()
        // Every test starts from the pristine panel config, which undoes edits made by earlier
        // tests.
        StandIns.resetPanel()
        // Set again for each test because tests change these base URLs and restore them
        // afterwards.
        NetworkClient.panelBaseUrl = StandIns.panelUrl
        NetworkClient.tmdbBaseUrl = StandIns.tmdbUrl
    }

    /**
     * AndroidViewModelFactory.getInstance (MainShell's factory) keeps the first test's application
     * for the JVM, with that test's saved language and session: forget it.
     */
    fun forgetApplication() =
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)

    /**
     * Advances the looper clock by ms, running the tasks that fall due.
     */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper (and its clock) until [probe] holds; fails after [timeoutMs] of real time. */
    fun idleUntil(what: String, timeoutMs: Long = 15_000, probe: () -> Boolean) {
        // The deadline is wall clock, while idleFor moves only the looper clock: 15 000 ms with at
        // least 10 ms of sleep per round is at most 1 500 rounds, or 75 s of looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idleFor(50)
            if (probe()) return
            // Gives background threads such as network calls real time to progress.
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The texts on screen, after a layout pass (Robolectric draws no frames, so lazy lists lay out only on request). */
    fun texts(activity: Activity): List<String> {
        // Forces a layout so lazy lists compose the items that are on screen.
        roots(activity).forEach { it.view.requestLayout() }
        idleFor(20)
        // The unmerged tree lists each text node on its own.
        return roots(activity).flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** Clicks the clickable node whose merged text or description contains [label]. */
    fun click(activity: Activity, label: String) {
        // The merged tree makes a clickable card's child texts part of its label; the first match
        // wins.
        val node = roots(activity).flatMap { clickables(it.semanticsOwner.rootSemanticsNode) }
            .firstOrNull { n -> labels(n).any { label in it } }
            ?: throw AssertionError("no clickable \"$label\" in ${texts(activity)}")
        // Calls the click action directly; no touch events are sent.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idleFor(50)
    }

    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun clickables(node: SemanticsNode): List<SemanticsNode> =
        (if (node.config.getOrNull(SemanticsActions.OnClick) != null) listOf(node) else emptyList()) +
            node.children.flatMap { clickables(it) }

    fun roots(activity: Activity): List<ViewRootForTest> = roots(activity.window.decorView)

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}

/**
 * The three stand-ins of stubs/servers, started once per test JVM on free ports. The panel serves a
 * private copy of stubs/data/panel-config.json whose DNS entry points at the Xtream stand-in; tests
 * edit that copy as a panel admin would edit the file.
 */
object StandIns {
    private val dir = File("target/standins").apply { mkdirs() }
    val panelConfig = File(dir, "panel-config.json")
    private val pristine = File("stubs/data/panel-config.json").readText()

    /**
     * Read on every access, because the ports live only in system properties.
     */
    val panelUrl get() = "http://127.0.0.1:${System.getProperty("standins.panel")}/"
    val xtreamUrl get() = "http://127.0.0.1:${System.getProperty("standins.xtream")}"
    val tmdbUrl get() = "http://127.0.0.1:${System.getProperty("standins.tmdb")}/"

    /** System properties, not fields: Robolectric may load this object again in another sandbox. */
    @Synchronized
    fun start() {
        // Already started in this JVM, possibly by a copy of this object loaded in another
        // sandbox.
        if (System.getProperty("standins.panel") != null) return
        // Xtream starts first because the panel config must carry its URL.
        System.setProperty("standins.xtream", launch("xtream"))
        // The config is written before the panel process starts reading it.
        resetPanel()
        System.setProperty("standins.panel", launch("panel", panelConfig.path, File(dir, "registrations.log").path))
        System.setProperty("standins.tmdb", launch("tmdb"))
    }

    fun resetPanel() = panelConfig.writeText(pristine.replace("http://127.0.0.1:18082", xtreamUrl))

    /** Rewrites the panel's config file; the launcher sees it on its next fetch. */
    fun editPanel(edit: (String) -> String) = panelConfig.writeText(edit(panelConfig.readText()))

    private fun launch(program: String, vararg args: String): String {
        // Port 0 lets the server pick a free port, which it prints.
        val process = ProcessBuilder(listOf("java", "stubs/servers/StandIns.java", program, "0") + args).redirectErrorStream(true).start()
        // Stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val reader = process.inputStream.bufferedReader()
        while (true) {
            val line = reader.readLine() ?: error("$program stopped before listening")
            Regex("listening on http://127\\.0\\.0\\.1:(\\d+)").find(line)?.let { match ->
                Thread { reader.forEachLine { } }.apply { isDaemon = true }.start()
                return match.groupValues[1]
            }
        }
    }
}
