/*
 * Drives MainActivity under Robolectric as a user would and checks what its screen shows. The
 * top-level helpers register a shadow accelerometer, launch the activity, move the paused main
 * looper's clock, click views and push synthetic accelerometer samples straight to the registered
 * listeners; the other test classes reuse them. Tests seed saved values through prefs() before
 * launchMain, which adds the sensor before the activity is built. Readouts are read right after
 * samples are sent, with no idling, while anything driven by elapsed time, such as the timer, the
 * orbiting dots or the preview fade, needs idle().
 */
package com.example.vibesensing

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

// Helpers shared by the tests: the app driven as a user would, with Robolectric's sensor shadow
// as the accelerometer.

val app: Context get() = RuntimeEnvironment.getApplication()

/**
 * Tests seed saved settings by writing this file before launchMain. Robolectric gives each test a
 * fresh application, so the file starts empty, which the settings test's check that nothing was
 * saved relies on.
 */
fun prefs() = app.getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE)

/**
 * A getter rather than a stored value, so each call fetches the sensor service of the current
 * test's application.
 */
private val sensorManager get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

/**
 * Registers an accelerometer with the shadow sensor manager, so the getDefaultSensor lookup in
 * sendSamples finds one.
 */
fun addAccelerometer() =
    shadowOf(sensorManager).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build())

/**
 * setup() runs create, start, post-create and resume and makes the activity visible, so the screen
 * is ready for clicks.
 */
fun launchMain(): MainActivity {
    addAccelerometer()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/**
 * Moves the paused main looper's clock on by millis and runs each posted task that falls due. For
 * example, idle(1000) lets a 100 ms tick fire ten times, while idle() runs only what is already
 * due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * performClick calls the listener at once; the idle() after it runs anything that listener posted
 * for immediate handling.
 */
fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Sends accelerometer samples; z is the reading less gravity, as the app subtracts it. */
fun sendSamples(count: Int, x: Float = 0f, y: Float = 0f, z: (Int) -> Double) {
    val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    for (i in 0 until count) {
        // Gravity is added back on z, so z(i) is the offset from rest: z = 1.0 gives a raw 10.8.
        val values = floatArrayOf(x, y, 9.8f + z(i).toFloat())
        // Each event reaches the registered listeners at once, on this thread, so readouts change
        // before sendSamples returns. While the app is not listening, nothing receives the
        // samples.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build())
    }
}

/** One FFT block (1024 samples) of a sine at the 403 Hz rate the app assumes. */
fun sendSine(hz: Double, amplitude: Double = 2.0) = sendSamples(1024) { amplitude * sin(2 * PI * hz * it / 403) }

/** The texts a view shows, in layout order; hidden views show none. */
fun texts(view: View): List<String> = when {
    // INVISIBLE and GONE views add nothing, and neither do their children.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Children are visited depth first, in index order.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * True only when this activity itself is registered with the sensor manager, which the tests
     * take to mean it is measuring.
     */
    private fun MainActivity.listening() = shadowOf(sensorManager).hasListener(this)

    /**
     * Parses "m:ss" into seconds, so "0:36" gives 36. A third ":t" part is ignored.
     */
    private fun seconds(minutesAndSeconds: String) =
        minutesAndSeconds.split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    private fun MainActivity.graph() = findViewById<LineChart>(R.id.psdGraph)

    /**
     * Reads the solid colour of the image's GradientDrawable background. The !! fails the test if
     * no single colour was set.
     */
    private fun MainActivity.fill(id: Int) =
        (findViewById<ImageView>(id).background as GradientDrawable).color!!.defaultColor

    @Test
    fun `launcher opens idle and shows the saved materials and inertia`() {
        prefs().edit().putString("coreMaterial", "Steel").putString("ringMaterial", "Copper")
            .putFloat("ringHeight", 16f).putFloat("savedMOI", 12.5f).apply()
        // Resolving the launcher intent checks that the manifest names MainActivity as the
        // launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val main = launchMain()

        // Launching must not start measuring: the button offers Start and no listener is
        // registered.
        assertEquals("Start", main.text(R.id.pauseButton))
        assertFalse(main.listening())
        assertEquals("Steel", main.text(R.id.coreMaterialLabel))
        assertEquals("Copper", main.text(R.id.ringMaterialLabel))
        assertEquals(Color.parseColor("#888888"), main.fill(R.id.coreStatsImage))
        assertEquals(Color.parseColor("#B87333"), main.fill(R.id.ringStatsImage))
        assertEquals("24.5 g", main.text(R.id.coreMassDisplay))
        assertEquals("107.5 g", main.text(R.id.ringMassDisplay))
        // The total is the sum of the two shown masses: 24.5 + 107.5 = 132.0.
        assertEquals("132.0\ngrams", main.text(R.id.totalMassDisplay))
        // The saved inertia shows with two decimals, so 12.5 becomes 12.50.
        assertEquals("12.50\ng/mm\u00b2", main.text(R.id.inertiaOutput))
    }

    @Test
    fun `start pause and resume switch the sensor, the overlay and the orbiting dots`() {
        addAccelerometer()
        // Kept as a controller so the test can later drive it through pause, stop, restart and
        // resume.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val dots = main.findViewById<View>(R.id.orbitingDotsView)

        main.click(R.id.pauseButton)
        assertEquals("Pause", main.text(R.id.pauseButton))
        assertTrue(main.listening())
        assertEquals(View.GONE, main.findViewById<View>(R.id.graphOverlay).visibility)
        sendSine(40.0)
        val before = dots.rotation
        // One second at 2400 / 10 degrees a second is 240 degrees. Adding 360 before the modulo
        // keeps the difference positive when the rotation wraps past 360. The 12-degree margin
        // covers the RPM reading's spread and frame timing.
        idle(1000)
        // The dots turn at a sixtieth of the measured speed: about 2400 / 10 degrees a second.
        assertEquals(240f, (dots.rotation - before + 360f) % 360f, 12f)

        main.click(R.id.pauseButton)
        assertEquals("Resume", main.text(R.id.pauseButton))
        assertFalse(main.listening())
        val paused = dots.rotation
        idle(1000)
        // While paused no frames run, so an extra second leaves the rotation unchanged.
        assertEquals(paused, dots.rotation)
        // Leaving for another screen and coming back keeps a paused measurement paused.
        screen.pause().stop().restart().resume()
        assertFalse(main.listening())

        main.click(R.id.pauseButton)
        assertTrue(main.listening())
        idle(500)
        screen.pause().stop().restart().resume()
        assertTrue(main.listening())
        // The timer adds 1.0 s before the pause, then 0.5 s and 1.05 s after resuming, 2.55 s in
        // all. The tenths are truncated, so it reads 0:02:5.
        idle(1050)
        // The timer goes on from where it stood when the screen was left.
        assertEquals("0:02:5", main.text(R.id.timerText))
        idle(500)
        // The dots turn again, so resuming restarted their frames.
        assertNotEquals(paused, dots.rotation)
    }

    @Test
    fun `a spin gives rpm, its graph, decay and time left`() {
        val main = launchMain()
        main.click(R.id.pauseButton)

        sendSine(40.0)
        val rpm = main.text(R.id.rpmDisp).toInt()
        // One FFT bin is 403 / 1024, about 0.394 Hz or 23.6 RPM. 40 Hz falls between bins, at
        // about bin 101.6, so a range is accepted rather than exactly 2400.
        assertTrue("rpm $rpm", rpm in 2380..2420)
        assertEquals("$rpm", main.text(R.id.rpmTopText))
        assertEquals("$rpm", main.text(R.id.rpmMaxText))
        // No decay is known yet: the time left assumes 50 RPM a second above 570 RPM.
        assertEquals(String.format("0:%02d", ((rpm - 570) / 50.0).toInt()), main.text(R.id.estimatedSpinTime))
        // Without a saved inertia there is no kinetic energy.
        assertEquals("0", main.text(R.id.kineticEnergyOutput))

        // The five seconds that pass here are the timer time that the total spin time adds.
        idle(5000)
        sendSine(35.0)
        val slower = main.text(R.id.rpmDisp).toInt()
        assertTrue(slower < rpm)
        // The maximum keeps the first, faster reading.
        assertEquals("$rpm", main.text(R.id.rpmMaxText))
        val decay = main.text(R.id.rpmDecay).toDouble()
        assertTrue(decay > 0)
        // Time left is the RPM above 570 over the decay per second, shown as m:ss.
        val left = seconds(main.text(R.id.estimatedSpinTime))
        // The one-second margin allows for the whole seconds shown.
        assertEquals((slower - 570) / decay, left.toDouble(), 1.0)
        // Total spin time is the timer's five seconds plus the time left.
        assertEquals(left + 5.0, seconds(main.text(R.id.totalSpinTime)).toDouble(), 1.0)

        val data = main.graph().data
        assertEquals(listOf("Peak Frequency (Hz)", "Rolling Avg (Hz)"), data.dataSets.map { it.label })
        val raw = data.dataSets[0].entries.map { it.y }
        // The first raw point is the first block's peak in Hz, the shown RPM over 60.
        assertEquals(rpm / 60.0, raw[0].toDouble(), 0.05)
        // 0.3 Hz is under one bin width of about 0.394 Hz.
        assertEquals(35.0, raw[1].toDouble(), 0.3)
        // The average's second point is the mean of the first two raw points.
        assertEquals((raw[0] + raw[1]) / 2, data.dataSets[1].entries[1].y, 1e-4f)
        assertEquals("40.0 Hz", main.graph().axisLeft.valueFormatter.getFormattedValue(40f))
    }

    @Test
    fun `a steady spin-down shows the moving average and the drop per second between blocks`() {
        val main = launchMain()
        main.click(R.id.pauseButton)
        // Blocks of 1024 samples at 403 Hz come about 2.54 s apart; each one is two FFT bins slower.
        val bin = 403.0 / 1024
        // Each sine sits exactly on bin 102, 100 or 98, and each reading is that bin's RPM
        // truncated: 2408, 2361 and 2314. The idle comes before each block, so the blocks are 2.54
        // s apart.
        val readings = listOf(102, 100, 98).map { idle(2540); sendSine(it * bin); (it * bin * 60).toInt() }

        // The displayed RPM is the integer mean of the three: 7083 / 3 = 2361.
        assertEquals("${readings.sum() / 3}", main.text(R.id.rpmDisp))
        // Two bins are 47.2 RPM, dropped over 2.54 s, which is about 18.6 RPM a second.
        assertEquals(2 * bin * 60 / 2.54, main.text(R.id.rpmDecay).toDouble(), 0.2)
    }

    @Test
    fun `a weak peak shows 0 and keeps the maximum`() {
        val main = launchMain()
        main.click(R.id.pauseButton)
        sendSine(40.0)
        val max = main.text(R.id.rpmMaxText)

        // An amplitude of 0.001 instead of 2 gives too weak a peak. It must read as no spin while
        // the earlier maximum stays.
        sendSine(40.0, amplitude = 0.001)

        assertEquals("0", main.text(R.id.rpmDisp))
        assertEquals("0", main.text(R.id.rpmTopText))
        assertEquals(max, main.text(R.id.rpmMaxText))
    }

    @Test
    fun `kinetic energy comes from the inertia and the rpm, and its maximum stays`() {
        // 15000 g·mm² is 1.5e-5 kg·m².
        prefs().edit().putFloat("savedMOI", 15000f).apply()
        val main = launchMain()
        main.click(R.id.pauseButton)

        sendSine(40.0)
        val omega = 2 * PI * main.text(R.id.rpmDisp).toInt() / 60
        // The inertia is in g·mm², 1e-9 kg·m²; the energy shows in mJ.
        val energy = String.format("%.1f mJ", 0.5 * 15000e-9 * omega * omega * 1000)
        // At 2400 RPM omega is about 251.3 rad/s, so the energy is 0.5 × 1.5e-5 × 63165 J, about
        // 473.7 mJ. Both the readout and the maximum show it.
        assertEquals(energy, main.text(R.id.kineticEnergyOutput))
        assertEquals(energy, main.text(R.id.KEMaxValue))

        // At 20 Hz the energy is about a quarter, while the maximum keeps the first value.
        sendSine(20.0)
        assertNotEquals(energy, main.text(R.id.kineticEnergyOutput))
        assertEquals(energy, main.text(R.id.KEMaxValue))
    }

    @Test
    fun `vibration level is the rms of the last 100 z samples above a 0_22 baseline`() {
        val main = launchMain()
        main.click(R.id.pauseButton)

        // Each batch is exactly 100 samples, so the window holds only that batch. A constant 1.22
        // has an RMS of 1.22; less the 0.22 baseline that is 1.0, shown as 1000.
        sendSamples(100) { 1.22 }
        assertEquals("1000", main.text(R.id.vibrationStrength))
        // Alternating ±0.72 has an RMS of 0.72; less 0.22 that is 0.5, shown as 500.
        sendSamples(100) { if (it % 2 == 0) 0.72 else -0.72 }
        assertEquals("500", main.text(R.id.vibrationStrength))
        // An RMS of 0.1 is under the baseline and shows 0, not a negative level.
        sendSamples(100) { 0.1 }
        assertEquals("0", main.text(R.id.vibrationStrength))
    }

    @Test
    fun `timer runs while measuring, holds on pause and goes on after resume`() {
        val main = launchMain()
        main.click(R.id.pauseButton)
        idle(2500)
        assertEquals("0:02:5", main.text(R.id.timerText))
        assertEquals("0:02:5", main.text(R.id.timerTopText))

        main.click(R.id.pauseButton)
        idle(3000)
        assertEquals("0:02:5", main.text(R.id.timerText))

        main.click(R.id.pauseButton)
        idle(61000)
        // After resuming, 61 s more gives 2.5 + 61 = 63.5 s: one minute, 03 seconds, 5 tenths.
        assertEquals("1:03:5", main.text(R.id.timerText))
    }

    @Test
    fun `reset brings readouts, graph and timer back to zero, paused`() {
        val main = launchMain()
        main.click(R.id.pauseButton)
        sendSine(40.0)
        idle(1000)

        main.click(R.id.resetButton)
        // A further second shows that nothing restarts after the reset.
        idle(1000)

        assertEquals("0", main.text(R.id.rpmDisp))
        assertEquals(" PREPARE.. ", main.text(R.id.rpmMaxText))
        assertEquals("0:00:0", main.text(R.id.timerText))
        assertEquals("0:00:0", main.text(R.id.timerTopText))
        // The graph keeps a data object with no data sets; a null data object would make this read
        // throw.
        assertEquals(0, main.graph().data.dataSetCount)
        assertEquals("Start", main.text(R.id.pauseButton))
        assertFalse(main.listening())
    }

    @Test
    fun `csv toggle writes a timestamped file of x, y, z samples`() {
        val main = launchMain()
        main.click(R.id.pauseButton)
        main.click(R.id.csvToggleButton)
        sendSamples(3, x = 0.5f, y = -1.5f) { 1.0 }
        main.click(R.id.csvToggleButton)
        // These samples come after logging is switched off, so they are not written.
        sendSamples(2) { 2.0 }

        val logs = File(app.getExternalFilesDir(null), "VibeLogs").listFiles()!!
        assertEquals(1, logs.size)
        // The name is log_, then eight digits, an underscore, six digits and .csv.
        assertTrue(logs[0].name.matches(Regex("log_\\d{8}_\\d{6}\\.csv")))
        val lines = logs[0].readLines()
        assertEquals("timestamp,x,y,z", lines[0])
        // The header plus the three samples logged while the toggle was on.
        assertEquals(4, lines.size)
        // After a leading timestamp, each line holds x, y and the raw z: 9.8 + 1.0 = 10.8.
        assertTrue(lines[1], lines[1].endsWith(",0.5,-1.5,10.8"))
    }

    /**
     * Runs with Robolectric's native graphics, so drawing and PNG encoding use real rendering.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun `snapshot saves a png to the gallery with a fading preview and a toast`() {
        val main = launchMain()
        val decor = main.window.decorView as ViewGroup
        val children = decor.childCount
        val gallery = shadowOf(main.contentResolver)

        main.findViewById<View>(R.id.snapshotButton).performClick()

        val entry = gallery.insertStatements.single().contentValues
        assertTrue(entry.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("VibeSnap_\\d+\\.png")))
        assertEquals("image/png", entry.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // A single update sets IS_PENDING to 0, which makes the inserted image visible in the
        // gallery.
        val published = gallery.updateStatements.single()
        assertEquals(0, published.contentValues.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        val png = main.contentResolver.openInputStream(published.uri)!!.use { it.readBytes() }
        // A PNG file's signature has the letters PNG at bytes 1 to 3.
        assertEquals("PNG", String(png, 1, 3))
        assertEquals("Screenshot saved to gallery!", ShadowToast.getTextOfLatestToast())
        // The preview is one view added to the window's decor, and it is removed again within 3 s.
        assertEquals(children + 1, decor.childCount)
        idle(3000)
        assertEquals(children, decor.childCount)
    }

    @Test
    fun `quit finishes every activity and ends the process`() {
        val main = launchMain()
        // Blocks System.exit: checkExit throws with the status in its message, while
        // checkPermission allows every other check, including removing this manager again.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        // exit stays null if the click returns without calling System.exit.
        val exit = try {
            main.findViewById<View>(R.id.quitButton).performClick()
            null
        } catch (e: SecurityException) {
            e.message
        } finally {
            // Removed whether or not the click threw, so later tests run without this manager.
            System.setSecurityManager(null)
        }
        assertEquals("exit 0", exit)
        assertTrue(main.isFinishing)
    }
}
