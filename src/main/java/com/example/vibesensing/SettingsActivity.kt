/*
 * Lets the user choose speed limits, materials and sizes for a two-part cylindrical body, shows
 * the body's mass and moment of inertia, and returns the chosen values to the activity that
 * started it. onCreate loads stored values from SharedPreferences into the inputs and spinners,
 * draws the diagram, and fills the mass and inertia labels. A text watcher redraws the diagram on
 * each edit. The save button reads the inputs, recomputes the figures, writes everything back to
 * the same preference file and ends the activity with an OK result carrying the same values as
 * extras.
 */
package com.example.vibesensing

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.PI
import kotlin.math.pow

class SettingsActivity : AppCompatActivity() {
    /**
     * Density is in kg/m³, since the calculations multiply it by volumes in m³ to get kg. colorHex
     * is a "#RRGGBB" string that is passed to Color.parseColor.
     */
    data class MaterialData(
        val density: Double,
        val colorHex: String
    )
    /**
     * Lookup table shared by the spinners and the calculations, keyed by the exact strings the
     * spinners display. Any name not found here falls back to a density of 2700.0 in
     * calculateMasses and calculateMOI.
     */
    companion object { val materialDensities = mapOf(
        "ABS" to MaterialData(1040.0, "#CCCCCC"),
        "Acrylic" to MaterialData(1200.0, "#D1E0FF"),
        "Aerogel" to MaterialData(3.0, "#E0FFFF"),
        "Aluminum" to MaterialData(2700.0, "#B0B0B0"),
        "Bismuth" to MaterialData(9780.0, "#E5E4E2"),
        "Brass" to MaterialData(8500.0, "#FFD700"),
        "Bronze" to MaterialData(8800.0, "#CD7F32"),
        "Carbon Fiber" to MaterialData(1600.0, "#2B2B2B"),
        "Concrete" to MaterialData(2400.0, "#BEBEBE"),
        "Copper" to MaterialData(8900.0, "#B87333"),
        "Delrin" to MaterialData(1410.0, "#F5F5F5"),
        "Foam Closed Cell" to MaterialData(60.0, "#EFEFEF"),
        "Foam Open Cell" to MaterialData(30.0, "#DFDFDF"),
        "Glass" to MaterialData(2500.0, "#80FF80"),
        "Gold" to MaterialData(19300.0, "#FFD700"),
        "Hardwood" to MaterialData(800.0, "#8B4513"),
        "HDPE" to MaterialData(950.0, "#F8F8FF"),
        "Invar" to MaterialData(8000.0, "#9C9C9C"),
        "Lead" to MaterialData(11340.0, "#555555"),
        "Magnesium" to MaterialData(1740.0, "#C0C0C0"),
        "Nickel" to MaterialData(8908.0, "#AFAFAF"),
        "PETG" to MaterialData(1270.0, "#D0D0FF"),
        "PLA" to MaterialData(1250.0, "#FFD8E0"),
        "Resin" to MaterialData(1200.0, "#C8C8FF"),
        "Silver" to MaterialData(10490.0, "#C0C0C0"),
        "Softwood" to MaterialData(600.0, "#DEB887"),
        "Steel" to MaterialData(7800.0, "#888888"),
        "Titanium" to MaterialData(4500.0, "#A9A9A9"),
        "Tungsten" to MaterialData(19300.0, "#4F4F4F"),
        "Uranium" to MaterialData(19050.0, "#4A4A4A"),
        "Zinc" to MaterialData(7130.0, "#7F7F7F")
    ) }

    private lateinit var minSpeedInput: EditText
    private lateinit var maxSpeedInput: EditText
    private lateinit var saveSettingsButton: Button
    /**
     * The save handler declares local vals with these same names, so it never assigns these
     * properties. updateTopDiagram reads coreMaterial from here, not from a parameter.
     */
    private var coreMaterial: String = "Aluminum"
    private var ringMaterial: String = "Brass" // Default to Brass
    private lateinit var coreSpinner: Spinner
    private lateinit var ringSpinner: Spinner
    private lateinit var coreDiameterInput: EditText
    private lateinit var coreHeightInput: EditText
    private lateinit var ringDiameterInput: EditText
    private lateinit var ringDistanceInput: EditText
    private lateinit var ringHeightInput: EditText
    private lateinit var massDisplay: TextView
    private lateinit var moiDisplay: TextView


    /**
     * Order matters: the views are bound before any method that uses the lateinit fields runs. The
     * inputs are filled before setupAutoUpdate attaches its watcher, so filling them does not set
     * off redraws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        val backButton = findViewById<Button>(R.id.backButton)
        val aboutButton = findViewById<Button>(R.id.aboutButton)
        val physicsButton = findViewById<Button>(R.id.physicsButton)
        val energyButton = findViewById<Button>(R.id.energyButton)

        backButton.setOnClickListener {
            finish() // Close this activity
        }

        aboutButton.setOnClickListener {
            val intent = Intent(this, InfoActivity::class.java)
            startActivity(intent)
        }
        physicsButton.setOnClickListener {
            val intent = Intent(this, PhysicsConceptsActivity::class.java)
            startActivity(intent)
        }
        energyButton.setOnClickListener {
            val intent = Intent(this, ConservationActivity::class.java)
            startActivity(intent)
        }
        minSpeedInput = findViewById(R.id.minSpeedInput)
        maxSpeedInput = findViewById(R.id.maxSpeedInput)
        saveSettingsButton = findViewById(R.id.saveSettingsButton)
        coreSpinner = findViewById(R.id.coreMaterialSpinner)
        ringSpinner = findViewById(R.id.ringMaterialSpinner)
        coreDiameterInput = findViewById(R.id.coreDiameterInput)
        coreHeightInput = findViewById(R.id.coreHeightInput)
        ringDiameterInput = findViewById(R.id.ringDiameterInput)
        ringDistanceInput = findViewById(R.id.ringDistanceInput)
        ringHeightInput = findViewById(R.id.ringHeightInput) // Initialize ringHeightInput
        massDisplay = findViewById(R.id.massDisplay)
        moiDisplay = findViewById(R.id.moiDisplay)

        // Populate material spinners
        val materials = materialDensities.keys.sorted()
        // Both spinners share one adapter over the sorted names, so a position in either spinner
        // is an index into the materials list.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, materials)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        coreSpinner.adapter = adapter
        ringSpinner.adapter = adapter

        // Load saved values or set defaults
        val sharedPrefs = getSharedPreferences("VibeSensingPrefs", MODE_PRIVATE)
        val savedCoreMaterial = sharedPrefs.getString("coreMaterial", "Aluminum") ?: "Aluminum"
        val savedRingMaterial = sharedPrefs.getString("ringMaterial", "Aluminum") ?: "Aluminum"
        val savedMinSpeed = sharedPrefs.getFloat("minSpeed", 500f).toDouble()
        val savedMaxSpeed = sharedPrefs.getFloat("maxSpeed", 4000f).toDouble()
        val savedCoreDiameter = sharedPrefs.getFloat("coreDiameter", 10f).toDouble()
        val savedCoreHeight = sharedPrefs.getFloat("coreHeight", 40f).toDouble()
        val savedRingDiameter = sharedPrefs.getFloat("ringDiameter", 31f).toDouble()
        val savedRingDistance = sharedPrefs.getFloat("ringDistance", 5f).toDouble()
        val savedRingHeight = sharedPrefs.getFloat("ringHeight", 20f).toDouble()

        // Set text values for EditText fields
        minSpeedInput.setText(savedMinSpeed.toString())
        maxSpeedInput.setText(savedMaxSpeed.toString())
        coreDiameterInput.setText(savedCoreDiameter.toString())
        coreHeightInput.setText(savedCoreHeight.toString())
        ringDiameterInput.setText(savedRingDiameter.toString())
        ringDistanceInput.setText(savedRingDistance.toString())
        ringHeightInput.setText(savedRingHeight.toString()) // Set the ringHeightInput value

        // Draws the initial diagram from the stored sizes. The fixed colour arguments do not
        // decide the core colour, which comes from the material lookup inside updateTopDiagram.
        updateTopDiagram(savedCoreDiameter, savedCoreHeight, savedRingDiameter, savedRingHeight, savedRingDistance, "#B0B0B0", "#CD7F32")



        // Redraw the diagram while the sizes are edited
        setupAutoUpdate()

        // indexOf returns -1 for a stored name that is not in the table. coerceAtLeast(0) then
        // selects the first sorted entry, "ABS", and avoids an invalid position.
        coreSpinner.setSelection(materials.indexOf(savedCoreMaterial).coerceAtLeast(0))
        ringSpinner.setSelection(materials.indexOf(savedRingMaterial).coerceAtLeast(0))
        // Uses the stored material names, not the spinner selections, so the labels match what was
        // last saved even if a selection fell back to index 0.
        updateMassAndMOIDisplay(
            savedCoreDiameter,
            savedCoreHeight,
            savedRingDiameter,
            savedRingHeight,
            savedCoreMaterial,
            savedRingMaterial
        )

        // Text that does not parse as a number, such as "" or "-", falls back to the value loaded
        // in onCreate rather than to a fixed default. For example, clearing the min speed field
        // and saving keeps the previously stored minimum.
        saveSettingsButton.setOnClickListener {
            val minSpeed = minSpeedInput.text.toString().toDoubleOrNull() ?: savedMinSpeed
            val maxSpeed = maxSpeedInput.text.toString().toDoubleOrNull() ?: savedMaxSpeed

            // selectedItem is a key of materialDensities because the adapter is built from that
            // map's keys.
            val coreMaterial = coreSpinner.selectedItem.toString()
            val ringMaterial = ringSpinner.selectedItem.toString()

            val coreDiameter = coreDiameterInput.text.toString().toDoubleOrNull() ?: savedCoreDiameter
            val coreHeight = coreHeightInput.text.toString().toDoubleOrNull() ?: savedCoreHeight
            val ringDiameter = ringDiameterInput.text.toString().toDoubleOrNull() ?: savedRingDiameter
            val ringDistance = ringDistanceInput.text.toString().toDoubleOrNull() ?: savedRingDistance
            val ringHeight = ringHeightInput.text.toString().toDoubleOrNull() ?: savedRingHeight // Get ring height or use saved value

            // Update the diagram based on the input values
            updateDiagramFromInputs() // Ensure the diagram is updated


            Log.d("Settings", "Updated Ring Height: $ringHeight")

            Log.d("SettingsActivity", "Saved minSpeed: $minSpeed")
            Log.d("SettingsActivity", "Saved maxSpeed: $maxSpeed")
            Log.d("SettingsActivity", "Saved coreMaterial: $coreMaterial")
            Log.d("SettingsActivity", "Saved ringMaterial: $ringMaterial")

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the getFloat call below already sees the new ring height.
            sharedPrefs.edit()
                .putFloat("ringHeight", ringHeight.toFloat()) // Save ringHeight to SharedPreferences
                .apply()

            val savedRingHeight = sharedPrefs.getFloat("ringHeight", 20f) // Default value 20f if not set
            Log.d("Settings", "Saved Ring Height from SharedPreferences: $savedRingHeight")


            // Update the mass and MOI displays
            updateMassAndMOIDisplay(coreDiameter, coreHeight, ringDiameter, ringHeight, coreMaterial, ringMaterial)

            // Recomputed in g·mm² so the stored value and the returned extra match what the MOI
            // label shows.
            val savedMOI = calculateMOI(coreDiameter, coreHeight, ringDiameter, ringHeight, coreMaterial, ringMaterial)

            // Each key here is the key onCreate reads back, so the next launch starts from these
            // values. savedMOI is written here, but nothing in this activity reads it.
            sharedPrefs.edit()

                .putString("coreMaterial", coreMaterial)
                .putString("ringMaterial", ringMaterial)
                .putFloat("ringDistance", ringDistance.toFloat())
                .putFloat("coreDiameter", coreDiameter.toFloat())
                .putFloat("coreHeight", coreHeight.toFloat())
                .putFloat("ringDiameter", ringDiameter.toFloat())
                .putFloat("ringHeight", ringHeight.toFloat()) // Save ringHeight in SharedPreferences
                .putFloat("minSpeed", minSpeed.toFloat())    // Save min speed
                .putFloat("maxSpeed", maxSpeed.toFloat())    // Save max speed
                .putFloat("savedMOI", savedMOI.toFloat())
                .apply()

            // Extras are Doubles and Strings under the same names as the preference keys, except
            // that the inertia is sent as "moiValue".
            val resultIntent = Intent()
            resultIntent.putExtra("minSpeed", minSpeed)
            resultIntent.putExtra("maxSpeed", maxSpeed)
            resultIntent.putExtra("coreMaterial", coreMaterial)
            resultIntent.putExtra("ringMaterial", ringMaterial)
            resultIntent.putExtra("ringDistance", ringDistance)
            resultIntent.putExtra("coreDiameter", coreDiameter)
            resultIntent.putExtra("coreHeight", coreHeight)
            resultIntent.putExtra("ringDiameter", ringDiameter)
            resultIntent.putExtra("ringHeight", ringHeight) // Pass ringHeight back to the caller
            resultIntent.putExtra("moiValue", savedMOI)

            // The starting activity gets RESULT_OK only through this path. Leaving with the back
            // button or finish() alone leaves the result unset.
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Reads the fields directly on each call, so it reflects partly typed text.
     */
    private fun updateDiagramFromInputs() {
        // Each fallback is used while a field is empty or not yet a number. These defaults are
        // separate from the preference defaults: ring height falls back to 8.0 here but to 20 in
        // onCreate.
        val coreDiameter = findViewById<EditText>(R.id.coreDiameterInput).text.toString().toDoubleOrNull() ?: 10.0
        val coreHeight = findViewById<EditText>(R.id.coreHeightInput).text.toString().toDoubleOrNull() ?: 40.0
        val ringDiameter = findViewById<EditText>(R.id.ringDiameterInput).text.toString().toDoubleOrNull() ?: 31.0
        val ringHeight = findViewById<EditText>(R.id.ringHeightInput).text.toString().toDoubleOrNull() ?: 8.0
        val ringDistance = findViewById<EditText>(R.id.ringDistanceInput).text.toString().toDoubleOrNull() ?: 5.0

        // Fixed diagram colors
        val coreColor = "#B0B0B0"
        val ringColor = "#CD7F32"

        // Call the diagram update method
        updateTopDiagram(coreDiameter, coreHeight, ringDiameter, ringHeight, ringDistance, coreColor, ringColor)
    }

    /**
     * A single watcher instance is shared by the four size fields, so an edit in any of them
     * redraws the whole diagram. Ring distance is not watched.
     */
    private fun setupAutoUpdate() {
        val coreDiameterInput = findViewById<EditText>(R.id.coreDiameterInput)
        val coreHeightInput = findViewById<EditText>(R.id.coreHeightInput)
        val ringDiameterInput = findViewById<EditText>(R.id.ringDiameterInput)
        val ringHeightInput = findViewById<EditText>(R.id.ringHeightInput)

        // Add TextWatchers to each input field to automatically update the diagram
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Fires after every single-character change, so the diagram is redrawn on each
            // keystroke.
            override fun afterTextChanged(s: Editable?) {
                // Update the diagram whenever the text changes
                updateDiagramFromInputs()
            }
        }

        // Attach TextWatchers to input fields
        coreDiameterInput.addTextChangedListener(textWatcher)
        coreHeightInput.addTextChangedListener(textWatcher)
        ringDiameterInput.addTextChangedListener(textWatcher)
        ringHeightInput.addTextChangedListener(textWatcher)
    }

    /**
     * Returns (total, core, ring) in kilograms. The sizes are in millimetres and the materials are
     * spinner names, looked up in materialDensities.
     */
    private fun calculateMasses(
        coreDiameter: Double,
        coreHeight: Double,
        ringDiameter: Double,
        ringHeight: Double,
        coreMaterial: String,
        ringMaterial: String
    ): Triple<Double, Double, Double> {
        // Convert dimensions from mm to meters
        val coreDiameterM = coreDiameter / 1000.0
        val coreHeightM = coreHeight / 1000.0
        val ringDiameterM = ringDiameter / 1000.0
        val ringHeightM = ringHeight / 1000.0

        // Calculate volumes (cylinder: V = π * (d/2)^2 * h)
        val coreVolume = PI * (coreDiameterM / 2).pow(2) * coreHeightM
        val ringVolume = PI * (ringDiameterM / 2).pow(2) * ringHeightM

        // Get densities
        val coreDensity = materialDensities[coreMaterial]?.density ?: 2700.0
        val ringDensity = materialDensities[ringMaterial]?.density ?: 2700.0

        // Calculate masses
        val coreMass = coreVolume * coreDensity
        val ringMass = ringVolume * ringDensity
        val totalMass = coreMass + ringMass

        // With the first-launch sizes and Aluminum for both parts, the core is π·0.005²·0.04·2700
        // ≈ 0.00848 kg and the ring is π·0.0155²·0.02·2700 ≈ 0.04076 kg, giving a total of about
        // 0.04924 kg.
        return Triple(totalMass, coreMass, ringMass)
    }

    // Function to calculate Moment of Inertia
    private fun calculateMOI(
        coreDiameter: Double, // in mm
        coreHeight: Double,   // in mm
        ringDiameter: Double, // in mm
        ringHeight: Double,   // in mm
        coreMaterial: String,
        ringMaterial: String
    ): Double {
        // Convert from mm to meters
        val coreRadius = (coreDiameter / 2) / 1000.0
        val ringRadius = (ringDiameter / 2) / 1000.0
        val coreHeightM = coreHeight / 1000.0
        val ringHeightM = ringHeight / 1000.0

        // Volumes
        val coreVolume = PI * coreRadius.pow(2) * coreHeightM
        val ringVolume = PI * ringRadius.pow(2) * ringHeightM

        // Densities
        val coreDensity = materialDensities[coreMaterial]?.density ?: 2700.0
        val ringDensity = materialDensities[ringMaterial]?.density ?: 2700.0

        // Mass
        val coreMass = coreVolume * coreDensity
        val ringMass = ringVolume * ringDensity

        // MOI
        val coreMOI = 0.5 * coreMass * coreRadius.pow(2)
        // Both parts use the solid-cylinder formula ½·m·r² about the cylinder axis, and the two
        // results are simply added. With the sizes above, the core gives about 1.06e-7 kg·m² and
        // the ring about 4.90e-6 kg·m².
        val ringMOI = 0.5 * ringMass * ringRadius.pow(2)
        val totalMOI = coreMOI + ringMOI

        // kg·m² to g·mm²: 1000 g per kg times 1e6 mm² per m²
        val moiGmm2 = totalMOI * 1_000_000_000

        // The worked example above comes to about 5.00e-6 kg·m², which is returned as roughly 5002
        // g·mm².
        return moiGmm2
    }

    /**
     * Only the diameters and heights change the sizes, and the core colour comes from the
     * coreMaterial property. The ringDistance, coreColor and ringColor parameters are not read in
     * this body.
     */
    private fun updateTopDiagram(
        coreDiameter: Double,
        coreHeight: Double,
        ringDiameter: Double,
        ringHeight: Double,
        ringDistance: Double,
        coreColor: String,
        ringColor: String
    ) {
        val handleView = findViewById<ImageView>(R.id.handleView)
        val ringView = findViewById<View>(R.id.ringView)
        val tipView = findViewById<View>(R.id.tipView)

        // Scale dimensions for display (1mm = 15px wide, 8px tall)
        val scale = 15.0
        val heightScale = 8.0
        // The handle and the tip are each drawn at half the core height. With a 10 mm by 40 mm
        // core at the first-launch sizes, each is 150 px wide and 160 px tall, and a 31 mm by 20
        // mm ring is 465 by 160 px. toInt() truncates fractional pixels.
        val handleWidth = (coreDiameter * scale).toInt()
        val handleHeight = ((coreHeight / 2) * heightScale).toInt()
        val tipWidth = (coreDiameter * scale).toInt()
        val tipHeight = ((coreHeight / 2)  * heightScale).toInt()
        val ringWidth = (ringDiameter * scale).toInt()
        val ringHeightScaled = (ringHeight * heightScale).toInt()

        // Update core color
        val coreMaterialData = materialDensities[coreMaterial] ?: MaterialData(2700.0, "#CCCCCC")
        // A GradientDrawable background keeps its shape while being recoloured and given a 3 px
        // black border. Any other background is replaced by a flat colour.
        val coreDrawable = handleView.background as? GradientDrawable
        if (coreDrawable != null) {
            coreDrawable.setColor(Color.parseColor(coreMaterialData.colorHex))
            coreDrawable.setStroke(3, Color.BLACK) // Border for handle
            Log.d("SettingsActivity", "Core Material: $coreMaterial, Color: ${coreMaterialData.colorHex}")
        } else {
            handleView.setBackgroundColor(Color.parseColor(coreMaterialData.colorHex))
            Log.d("SettingsActivity", "Core Material: $coreMaterial, Color: ${coreMaterialData.colorHex}")
        }


        // Apply sizes
        handleView.layoutParams = LinearLayout.LayoutParams(handleWidth, handleHeight)
        // Setting new layoutParams replaces any margins or weights the views had, since the new
        // params carry only width and height.
        ringView.layoutParams = LinearLayout.LayoutParams(ringWidth, ringHeightScaled)
        tipView.layoutParams = LinearLayout.LayoutParams(tipWidth, tipHeight)
    }

    /**
     * The mass and inertia are computed by two separate calls that repeat the same volume and
     * density work, so the two labels always use the same inputs.
     */
    private fun updateMassAndMOIDisplay(
        coreDiameter: Double,
        coreHeight: Double,
        ringDiameter: Double,
        ringHeight: Double,
        coreMaterial: String,
        ringMaterial: String
    ) {
        val masses = calculateMasses(coreDiameter, coreHeight, ringDiameter, ringHeight, coreMaterial, ringMaterial)
        val moi = calculateMOI(coreDiameter, coreHeight, ringDiameter, ringHeight, coreMaterial, ringMaterial)

        // Update the UI
        massDisplay.text = "Weight: %.2f g".format(masses.first * 1000) // Convert kg to g
        // The inertia is already in g·mm², while the mass above is multiplied by 1000 to turn kg
        // into grams. The first-launch values show "Weight: 49.24 g" and an MOI of about 5002
        // g·mm².
        moiDisplay.text = "MOI: %.2f g·mm²".format(moi)
    }
}
