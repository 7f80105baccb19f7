/*
 * Runs the app's own navigation headlessly. Each pass of the loop builds any activity the app
 * asked to start, then sleeps 200 ms of real time and advances the main looper by 200 ms, so
 * background threads and posted work both move forward. Only the last activity reached is kept for
 * the final text dump and the screenshot.
 */
package com.priratra.xiniubox

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command's host (README, "Start"): Robolectric stands in for the device. It launches the
 * manifest's LAUNCHER activity, lets the app run through its own flow for `start.seconds` seconds,
 * starting each activity the app starts, prints the visible texts of every screen it reaches and saves
 * a screenshot of the last one to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The number of seconds comes from the start.seconds system property, or 20 when it is
        // unset. end is a wall-clock deadline, so the number of passes depends on how long each
        // pass takes.
        val seconds = System.getProperty("start.seconds", "20").toLong()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var current: Activity? = null
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                println("[start] ${cls.simpleName}")
                // setup drives the activity through create, start and resume to a visible state
                // before its texts are read.
                current = Robolectric.buildActivity(cls, intent).setup().get()
                printTexts(current)
            }
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // Takes the next intent the app started, or null, so each started activity is launched
            // only once.
            intent = shadowOf(app).nextStartedActivity
        }
        current?.let {
            printTexts(it)
            screenshot(it, File("target/screen.png"))
        }
    }

    private fun printTexts(activity: Activity) {
        val texts = mutableListOf<String>()
        collect(activity.window.decorView, texts)
        println("[screen] ${activity.javaClass.simpleName}: " + texts.joinToString(" | "))
    }

    private fun collect(view: View, out: MutableList<String>) {
        // A view that is INVISIBLE or GONE hides its whole subtree from the dump.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // Before layout the decor view has zero size. createBitmap rejects zero dimensions, so no
        // file is written in that case.
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[screenshot] ${file.path}")
    }
}
