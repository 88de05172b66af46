/*
 * Tests the settings screen opened from MainActivity's Settings button, and the info screens
 * reached from both screens. openSettings catches the request MainActivity makes for a result,
 * checks that it is the only one and builds SettingsActivity from the same intent. Robolectric
 * does not hand the result back by itself, so a test that saves passes the result code and intent
 * to MainActivity with receiveResult before checking the main screen. Saved values go through
 * prefs(), which starts empty in each test.
 */
package com.example.vibesensing

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    /** Presses Settings on the main screen; exactly one settings screen must be asked for. */
    private fun openSettings(main: MainActivity): Pair<Intent, SettingsActivity> {
        main.click(R.id.settingsButton)
        // Pops the request made for a result; a second pop must find none, so one click asked for
        // exactly one screen.
        val started = shadowOf(main).nextStartedActivityForResult
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals(SettingsActivity::class.java.name, started.intent.component!!.className)
        // Builds SettingsActivity from the very intent the main screen sent, as Android would, so
        // its extras reach the screen.
        return started.intent to Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup().get()
    }

    /**
     * setText fires text watchers at once, so views that follow the fields update without idling.
     */
    private fun SettingsActivity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    private fun SettingsActivity.choose(id: Int, material: String) = findViewById<Spinner>(id).run {
        // Relies on the spinner listing materials in sorted name order. The name's index among the
        // sorted density keys is its position, so ABS comes first.
        setSelection(SettingsActivity.materialDensities.keys.sorted().indexOf(material))
    }

    /**
     * Width and height as set in the layout params, not as measured.
     */
    private fun Activity.size(id: Int) = findViewById<View>(id).layoutParams.let { it.width to it.height }

    @Test
    fun `settings shows the saved values and the diagram, and back leaves without saving`() {
        val (_, settings) = openSettings(launchMain())

        val fields = listOf(R.id.minSpeedInput, R.id.maxSpeedInput, R.id.coreDiameterInput, R.id.coreHeightInput,
            R.id.ringDiameterInput, R.id.ringDistanceInput, R.id.ringHeightInput)
        // With empty preferences these are the defaults.
        assertEquals(listOf("500.0", "4000.0", "10.0", "40.0", "31.0", "5.0", "20.0"), fields.map { settings.text(it) })
        assertEquals("Aluminum", settings.findViewById<Spinner>(R.id.coreMaterialSpinner).selectedItem)
        assertEquals("Aluminum", settings.findViewById<Spinner>(R.id.ringMaterialSpinner).selectedItem)
        assertEquals("Weight: 49.24 g", settings.text(R.id.massDisplay))
        assertEquals("MOI: 5002.02 g·mm²", settings.text(R.id.moiDisplay))
        // Sizes scale at 15 per millimetre: the 10 mm core is 150 wide and the 31 mm ring 465,
        // while the height stays 160.
        assertEquals(150 to 160, settings.size(R.id.handleView))
        assertEquals(465 to 160, settings.size(R.id.ringView))
        assertEquals(150 to 160, settings.size(R.id.tipView))
        // The diagram follows the sizes while they are typed.
        settings.type(R.id.coreDiameterInput, "20")
        // Doubling the core to 20 mm doubles its width to 300.
        assertEquals(300 to 160, settings.size(R.id.handleView))

        settings.type(R.id.minSpeedInput, "900")
        settings.click(R.id.backButton)

        assertTrue(settings.isFinishing)
        // Back finishes with RESULT_CANCELED, and the typed speed is not saved, so preferences
        // stay empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).resultCode)
        assertTrue(prefs().all.isEmpty())
    }

    @Test
    fun `saved settings reach the main screen and its kinetic energy`() {
        val main = launchMain()
        val (request, settings) = openSettings(main)
        settings.type(R.id.minSpeedInput, "600")
        settings.type(R.id.maxSpeedInput, "4800")
        settings.choose(R.id.coreMaterialSpinner, "Steel")
        settings.choose(R.id.ringMaterialSpinner, "Brass")
        settings.type(R.id.coreDiameterInput, "12")
        settings.type(R.id.coreHeightInput, "30")
        settings.type(R.id.ringDiameterInput, "40")
        settings.type(R.id.ringHeightInput, "6")

        settings.click(R.id.saveSettingsButton)
        // Saving refreshes the settings screen's own weight and inertia from the typed values.
        assertEquals("Weight: 90.55 g", settings.text(R.id.massDisplay))
        assertEquals("MOI: 13294.06 g·mm²", settings.text(R.id.moiDisplay))
        // Hands the settings result to the main screen, a step Robolectric leaves to the test.
        shadowOf(main).receiveResult(request, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)

        assertEquals("Steel", main.text(R.id.coreMaterialLabel))
        assertEquals("Brass", main.text(R.id.ringMaterialLabel))
        val coreFill = main.findViewById<ImageView>(R.id.coreStatsImage).background as GradientDrawable
        assertEquals(Color.parseColor("#888888"), coreFill.color!!.defaultColor)
        // Each mass is rounded on its own, so 26.5 + 64.1 is 90.6, not the 90.55 the settings
        // screen shows.
        assertEquals("26.5 g", main.text(R.id.coreMassDisplay))
        assertEquals("64.1 g", main.text(R.id.ringMassDisplay))
        assertEquals("13294.06\ng/mm\u00b2", main.text(R.id.inertiaOutput))
        val axis = main.findViewById<LineChart>(R.id.psdGraph).axisLeft
        // The axis spans the speed limits in Hz: 600 / 60 = 10 and 4800 / 60 = 80.
        assertEquals(10f, axis.axisMinimum)
        assertEquals(80f, axis.axisMaximum)

        main.click(R.id.pauseButton)
        sendSine(40.0)
        val omega = 2 * PI * main.text(R.id.rpmDisp).toInt() / 60
        // The inertia the main screen works with is read back from the result's moiValue extra as
        // a double.
        val moi = shadowOf(settings).resultIntent.getDoubleExtra("moiValue", 0.0).toFloat()
        assertEquals(String.format("%.1f mJ", 0.5 * moi * 1e-9 * omega * omega * 1000), main.text(R.id.kineticEnergyOutput))
    }

    @Test
    fun `blank or non-numeric fields fall back to the values loaded on open`() {
        prefs().edit().putFloat("minSpeed", 700f).putFloat("coreDiameter", 14f).apply()
        val (_, settings) = openSettings(launchMain())
        settings.type(R.id.minSpeedInput, "")
        settings.type(R.id.coreDiameterInput, "abc")

        settings.click(R.id.saveSettingsButton)

        val result = shadowOf(settings).resultIntent
        // Blank and non-numeric entries give back 700 and 14, the values loaded on open.
        assertEquals(700.0, result.getDoubleExtra("minSpeed", 0.0), 0.0)
        assertEquals(14.0, result.getDoubleExtra("coreDiameter", 0.0), 0.0)
        // The fallback value is also the one saved.
        assertEquals(14f, prefs().getFloat("coreDiameter", 0f))
    }

    @Test
    fun `a saved material not in the list selects the first and weighs as the default density`() {
        prefs().edit().putString("coreMaterial", "Unobtainium").apply()
        val (_, settings) = openSettings(launchMain())

        // An unknown saved name selects the spinner's first entry, ABS.
        assertEquals("ABS", settings.findViewById<Spinner>(R.id.coreMaterialSpinner).selectedItem)
        // 2700 kg/m³ is also Aluminum's density, the other part's default.
        assertEquals("Weight: 49.24 g", settings.text(R.id.massDisplay))
    }

    @Test
    fun `help, about, physics and energy open their screens and back returns`() {
        val main = launchMain()
        main.click(R.id.helpButton)
        // Help on the main screen opens the same info screen as About in settings.
        assertOpens(main, InfoActivity::class.java, "About VibeSensing")
        // Empties the main screen's record of started activities before openSettings counts the
        // requests made.
        shadowOf(main).clearNextStartedActivities()

        val (_, settings) = openSettings(main)
        settings.click(R.id.aboutButton)
        assertOpens(settings, InfoActivity::class.java, "About VibeSensing")
        settings.click(R.id.physicsButton)
        assertOpens(settings, PhysicsConceptsActivity::class.java, "Physics concepts")
        settings.click(R.id.energyButton)
        assertOpens(settings, ConservationActivity::class.java, "Energy conservation")
    }

    private fun assertOpens(from: Activity, screen: Class<out Activity>, title: String) {
        // Pops the next activity started without a request for a result.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        val opened = Robolectric.buildActivity(screen, intent).setup().get()
        val shown = texts(opened.findViewById(android.R.id.content))
        assertEquals(title, shown[0])
        // The first visible text must be the title, and the second a body of over 100 characters.
        assertTrue(shown[1].length > 100)
        @Suppress("DEPRECATION")
        opened.onBackPressed()
        assertTrue(opened.isFinishing)
    }
}
