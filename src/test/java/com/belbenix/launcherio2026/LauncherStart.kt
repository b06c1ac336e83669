package com.belbenix.launcherio2026

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start (./start.sh), not a test: Robolectric is the Android host. Opens SplashActivity as the
 * launcher icon does, follows it into MainActivity, lets the panel answer, prints the texts on
 * screen and saves target/start.png. start.sh runs the stand-in servers and points the settings at them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class LauncherStart {

    @Test
    fun start() {
        // Frames follow the clock, as on a device; otherwise the splash's endless animation never idles.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = runUntil(10_000) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        println("== splash: ${texts(splash)}")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        runUntil(10_000) { texts(main).takeIf { "Carregando painel…" !in it && it.size > 12 } }
        runFor(3_000)
        println("== on screen: ${texts(main)}")
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: target/start.png")
    }

    private fun <T> runUntil(timeoutMs: Long, probe: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            probe()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun runFor(ms: Long) = runUntil(ms) { null }

    private fun texts(activity: Activity): List<String> =
        composeRoots(activity.window.decorView).flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
