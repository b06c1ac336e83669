package com.belbenix.launcherio2026

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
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
        // Lets the splash draw before its texts are printed.
        Host.idleFor(100)
        println("== splash: ${Host.texts(splash)}")
        var next: android.content.Intent? = null
        // The splash only records its start of MainActivity, so MainActivity is built here from
        // that intent.
        Host.idleUntil("MainActivity") {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // More than 12 texts, with no loading text, counts as the panel having answered.
        Host.idleUntil("the panel") { Host.texts(main).let { "Carregando painel…" !in it && it.size > 12 } }
        // Three more seconds of looper clock so later loads settle before the screenshot.
        Host.idleFor(3_000)
        println("== on screen: ${Host.texts(main)}")
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Real pixels rely on the NATIVE graphics mode set on the class.
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: target/start.png")
    }
}
