package com.example.vibesensing

import android.app.Activity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * The start: Robolectric is the Android host. Resolves the manifest's launcher activity as
 * Android does, starts it with an accelerometer present (Robolectric's sensor shadow) and prints
 * the texts its screen shows. Run by `mvn -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun launch() {
        addAccelerometer()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        println("${activity.title} (${launcher.simpleName})")
        // Multi-line texts print on one line.
        texts(activity.window.decorView).filter { it.isNotBlank() }.forEach { println(it.replace('\n', ' ')) }
    }
}

fun main() {
    // Exits 1 on any failure, so the calling command fails too.
    exitProcess(if (JUnitCore.runClasses(Start::class.java).wasSuccessful()) 0 else 1)
}
