package com.example.vibesensing

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.example.vibesensing.SettingsActivity.Companion.materialDensities
import com.example.vibesensing.SettingsActivity.MaterialData

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

import org.jtransforms.fft.DoubleFFT_1D

class MainActivity : AppCompatActivity(), SensorEventListener {

    // UI Elements
    private lateinit var timerTextView: TextView
    private lateinit var timerManager: TimerManager
    private var rpm = 0
    private lateinit var rpmDisp: TextView
    private lateinit var inertiaOutput: TextView
    private lateinit var rpmMaxTextView: TextView
    private lateinit var rpmTopTextView: TextView
    private lateinit var timerTopTextView: TextView
    private var isTimerRunning = false
    private var rpmMax = 0f
    private lateinit var rpmDecay: TextView
    private lateinit var vibrationStrength: TextView
    private lateinit var kineticEnergyOutput: TextView
    private lateinit var KEMaxValue: TextView
    private var kineticEnergyMax = 0.0
    private var isPaused = false
    private lateinit var pauseButton: Button
    private lateinit var quitButton: Button
    private lateinit var coreMassDisplay: TextView
    private lateinit var ringMassDisplay: TextView
    private lateinit var totalMassDisplay: TextView
    private lateinit var psdGraph: LineChart
    private lateinit var graphDataSet: LineDataSet
    private var moi = 0.0
    private var hasStarted = false
    private var isFlashingPaused = false
    private lateinit var settingsButton: Button
    private var currentRPM = 0f
    private var startTime = 0L
    private var totalInertia = 0f

    // Sensor & FFT
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private val sensorDataBuffer = mutableListOf<Float>()
    private val handler = Handler(Looper.getMainLooper())

    private var lastKnownDecayRate = 0.0
    private var peakHz: Float = 0f
    private var peakPsd: Float = 0f
    private val peakFrequencyList = mutableListOf<Float>()
    val smoothingWindowSize = 4
    val rpmHistory = mutableListOf<Float>()
    private var startPaused = true  // Start with motor off
    private var isRunning = true    // Flag to control auto-start

    private var displayedRPM = 0.0
    private var previousRPM = 0.0
    private var lastSmoothedRPM = 0.0
    private var lastRPMUpdateTime = System.currentTimeMillis()
    private val decayHistory = mutableListOf<Double>()
    private val maxDecayHistorySize = 4

    private var selectedSampleRate = 403
    private var selectedFftSize = 1024  // You can adjust this dynamically if needed
    private var minFreqHz = 1.2   // ~72 RPM
    private var maxFreqHz = 132.0  // ~7920 RPM (roughly 132 * 60 = 7920 RPM)

    private var minSpeed: Double = 300.0
    private var maxSpeed: Double = 8000.0


    private val SETTINGS_REQUEST_CODE = 1


    private var coreMaterial: String = "Aluminum"
    private var ringMaterial: String = "Brass"
    private var coreDiameter: Double = 10.0
    private var coreHeight: Double = 40.0
    private var ringDiameter: Double = 31.0
    private var ringHeight: Double = 8.0

    private var csvFileWriter: FileWriter? = null
    private var isLoggingCSV: Boolean = true  // set this from a button if you want toggling

    private var csvLoggingEnabled = true
    private var lastTimeMillis = System.currentTimeMillis()
    private var startupTimeMillis = System.currentTimeMillis()
    private val startupDuration = 2000 // Ignore data for the first 2 seconds

    private var lastUpdateTime = 0L
    private var lastUpdateRPM = 0f
    private val ALPHA = 1.0
    private var decayEMA = 0.0


    private lateinit var settingsLauncher: ActivityResultLauncher<Intent>


    private fun updateMaterialColorsAndLabels(coreMaterial: String, ringMaterial: String) {
        // default fallback
        val coreMaterialData = materialDensities[coreMaterial] ?: MaterialData(2700.0, "#CCCCCC")
        val ringMaterialData = materialDensities[ringMaterial] ?: MaterialData(2700.0, "#CCCCCC")

// Update Core Image Color
        val coreImageView = findViewById<ImageView>(R.id.coreStatsImage)
        // mutate() gives this view its own drawable state. Recolouring it then does not change
        // other views that share the same background resource.
        val coreDrawable = coreImageView.background?.mutate() as? GradientDrawable
        coreDrawable?.apply {
            setColor(Color.parseColor(coreMaterialData.colorHex))
            setStroke(3, Color.BLACK)
            coreImageView.invalidate()
            coreImageView.requestLayout()
        }

// Update Ring Image Border Color
        val ringImageView = findViewById<ImageView>(R.id.ringStatsImage)
        val ringDrawable = ringImageView.background?.mutate() as? GradientDrawable
        ringDrawable?.apply {
            setColor(Color.parseColor(ringMaterialData.colorHex)) // optional if you want fill too
            setStroke(3, Color.BLACK)
            ringImageView.invalidate()
            ringImageView.requestLayout()
        }

// Update Labels
        findViewById<TextView?>(R.id.coreMaterialLabel)?.text = coreMaterial
        findViewById<TextView?>(R.id.ringMaterialLabel)?.text = ringMaterial

    // Mass Calculation
        val coreRadius = coreDiameter / 2 / 1000.0
        val coreVolume = Math.PI * coreRadius * coreRadius * (coreHeight / 1000.0)
        val coreMass = coreVolume * coreMaterialData.density

        val ringRadius = ringDiameter / 2 / 1000.0
        val ringVolume = Math.PI * ringRadius * ringRadius * (ringHeight / 1000.0)
        val ringMass = ringVolume * ringMaterialData.density

        // Mass is held in kilograms and multiplied by 1000 for display in grams.
        findViewById<TextView?>(R.id.coreMassDisplay)?.text = "%.1f g".format(coreMass * 1000)
        findViewById<TextView?>(R.id.ringMassDisplay)?.text = "%.1f g".format(ringMass * 1000)
        findViewById<TextView?>(R.id.totalMassDisplay)?.text = "%.1f\ngrams".format((coreMass + ringMass) * 1000)
    }

    private fun updateEstimatedSpinTimeDisplay(smoothedRPM: Double) {
        val spinTimeView = findViewById<TextView>(R.id.estimatedSpinTime)

        var estimatedSpinTime = 0.0  // Store the estimated spin time
        // Subtract 570 RPM to account for low-speed threshold
        val adjustedRPM = max(smoothedRPM - 570, 0.0)


        val decayRate = calculateRPMDecayPerSecond(lastSmoothedRPM.toFloat(), smoothedRPM.toFloat())

        // Log very low adjusted RPMs for debugging
        if (adjustedRPM < 10) {
            Log.d("SpinDebug", "Adjusted RPM is too low: $adjustedRPM")
        }

        // Calculate the estimated time if decay rate is valid
        if (decayRate > 0) {
            // Time left = adjusted RPM / decay per second; for example, 1430 / 50 = 28.6 s.
            estimatedSpinTime = adjustedRPM / decayRate
        } else if (adjustedRPM > 0) {
            // Use a fallback constant decay if the decay rate is invalid
            estimatedSpinTime = adjustedRPM / 50.0 // Adjust this value to match the average decay rate
        }

        // Log all the values for debugging
        Log.d("SpinDebug", "adjustedRPM: $adjustedRPM, decayRate: $decayRate, estimatedSpinTime: $estimatedSpinTime")

        // Display the result as MM:SS
        val minutes = (estimatedSpinTime / 60).toInt()
        // 28.6 s shows as "0:28", because the seconds are truncated rather than rounded.
        val seconds = (estimatedSpinTime % 60).toInt()
        spinTimeView.text = String.format("%d:%02d", minutes, seconds)

        // Update the decay rate display
        val decayView = findViewById<TextView>(R.id.rpmDecay)
        decayView.text = String.format("%.2f", decayRate)

        // Calculate the total spin time (current timer + estimated spin time left)
        val timerText = findViewById<TextView>(R.id.timerText)
        // Reads elapsed time back from the timer label. A non-numeric minutes part counts as 0
        // seconds, and a missing seconds part counts as 0.
        val currentSeconds = timerText.text.toString().split(":").let {
            val minutes = it.getOrNull(0)?.toIntOrNull()
            val seconds = it.getOrNull(1)?.toIntOrNull() ?: 0
            if (minutes != null) minutes * 60 + seconds else 0
        }

        val totalSpinTime = currentSeconds + estimatedSpinTime

        // Update the Total Spin Time display
        val totalSpinTimeView = findViewById<TextView>(R.id.totalSpinTime)
        val totalMinutes = (totalSpinTime / 60).toInt()
        val totalSeconds = (totalSpinTime % 60).toInt()
        totalSpinTimeView.text = String.format("%01d:%02d", totalMinutes, totalSeconds)
        // Remembered so the next call can compare the previous smoothed RPM against the new one.
        lastSmoothedRPM = smoothedRPM

    }

    fun updateGraphYAxis() {
        val minY = rpmToHz(minSpeed)
        val maxY = rpmToHz(maxSpeed)

        Log.d("FFT_Debug", "Updating Graph Y-Axis: Min Hz = $minY, Max Hz = $maxY")

        val yAxis = psdGraph.axisLeft
        yAxis.axisMinimum = minY.toFloat()
        yAxis.axisMaximum = maxY.toFloat()
        yAxis.setStartAtZero(false)
        yAxis.isGranularityEnabled = true
        yAxis.granularity = 1f

        // Show gridlines
        yAxis.setDrawGridLines(true)
        yAxis.setDrawLabels(true)
        yAxis.setDrawAxisLine(true)

        // Set text size for the axes
        psdGraph.axisLeft.textSize = 9f
        psdGraph.axisRight.textSize = 9f
        psdGraph.xAxis.textSize = 9f

        // Set axis text color to near-black
        psdGraph.axisLeft.textColor = Color.parseColor("#222222")
        psdGraph.axisRight.isEnabled = false
        psdGraph.xAxis.textColor = Color.parseColor("#222222")

        psdGraph.legend.textColor = Color.parseColor("#222222")

        psdGraph.setBackgroundColor(Color.argb(100, 0, 0, 50))

        psdGraph.animateX(100, Easing.EaseInOutCubic)

        // Show graph point circles
        psdGraph.data?.dataSets?.forEach { set ->
            if (set is LineDataSet) {
                set.setDrawCircles(true)          // Enable data point circles
                set.setCircleRadius(6f)           // Optional: adjust circle size
                set.setCircleColor(Color.YELLOW) // Optional: circle color
                set.setDrawValues(false)          // Optionally hide values above dots
            }
        }

        psdGraph.invalidate()
    }

    private fun pauseEverything() {
        sensorManager.unregisterListener(this)
        timerManager.pauseTimer()
        orbitingDotsView.pause()  // Pause animation
        isTimerRunning = false
        isFlashingPaused = true
    }

    private fun resumeEverything() {
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
        }
        timerManager.resumeTimer()
        isTimerRunning = true
        orbitingDotsView.resume()   // Resume spinning
        isFlashingPaused = false
        startFlashingCircle()
        hasStarted = false

    }

    /**
     * The speeds are stored as floats under "minSpeed"/"maxSpeed" in "VibeSensingPrefs", where
     * loadSettings reads them.
     */
    fun saveSettings(minSpeed: Double, maxSpeed: Double) {
        val sharedPref = getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE).edit()
        sharedPref.putFloat("minSpeed", minSpeed.toFloat())
        sharedPref.putFloat("maxSpeed", maxSpeed.toFloat())
        sharedPref.apply()
    }


    private fun rpmToHz(rpm: Double): Double {
        return rpm / 60.0
    }

    private fun updateSpinTimeDisplay(timeLeft: Double) {
        val timeLeftView = findViewById<TextView>(R.id.estimatedSpinTime)
        timeLeftView.text = String.format("%.1f seconds", timeLeft)
    }

    private fun calculateRPMDecayPerSecond(previousRPM: Float, currentRPM: Float): Double {
        val currentTime = System.currentTimeMillis()

        if (lastUpdateTime == 0L) {
            lastUpdateTime = currentTime
            lastUpdateRPM = currentRPM
            return decayEMA  // Return last smoothed value
        }

        val timeElapsed = (currentTime - lastUpdateTime) / 1000.0  // Convert to seconds
        Log.d("RPMDecay", "Time elapsed: $timeElapsed seconds")

        // A new decay is computed only when at least 5 s have passed since the last one. Until
        // then the previous EMA value is returned and lastUpdateTime is left unchanged.
        if (timeElapsed < 5.0) {  // Avoid division by very small numbers
            Log.d("RPMDecay", "Time elapsed is too small, skipping decay calculation")
            return decayEMA
        }

        // Equal RPM values return the old EMA and do not move the timestamp, so the next
        // change is measured over the longer interval.
        if (previousRPM == currentRPM) {
            Log.d("RPMDecay", "RPM unchanged, skipping decay calculation")
            return decayEMA  // Return last smoothed value
        }

        // The drop since the last update over the time since then. A positive value means the RPM
        // is falling; a rising RPM gives a negative decay.
        val rpmDecayPerSecond = (lastUpdateRPM - currentRPM) / timeElapsed
        Log.d("RPMDecay", "Previous RPM: $previousRPM")
        Log.d("RPMDecay", "Current RPM: $currentRPM")
        Log.d("RPMDecay", "Calculated RPM decay per second: $rpmDecayPerSecond")

        // Smooth the decay using EMA (Exponential Moving Average)
        decayEMA = (ALPHA * rpmDecayPerSecond) + (1 - ALPHA) * decayEMA
        Log.d("RPMDecay", "Smoothed EMA Decay: $decayEMA")

        lastUpdateTime = currentTime  // Update timestamp
        lastUpdateRPM = currentRPM

        return decayEMA  // Return smoothed decay
    }

    private fun calculateEMA(decayValue: Double): Double {
        decayEMA = (ALPHA * decayValue) + (1 - ALPHA) * decayEMA
        return decayEMA
    }

    private fun quitApp() {
        finishAffinity() // Closes all activities in the app
        System.exit(0)  // Completely kills the app process
    }

    private val zBuffer = ArrayDeque<Float>()
    private val maxBufferSize = 100  // Set buffer size for RMS calculation

    private fun startFlashingCircle() {
        val colors = listOf(
            Color.parseColor("#8A59FF"),
            Color.parseColor("#6F79FF"),
            Color.parseColor("#A1A6FF"),
            Color.parseColor("#A2C2FF"),
            Color.parseColor("#B3A7FF"),
            Color.parseColor("#A2C2FF"),
            Color.parseColor("#A1A6FF"),
            Color.parseColor("#6F79FF")
        )

        var index = 0

        handler.post(object : Runnable {
            override fun run() {
                // Once paused, the runnable stops rescheduling itself. A later resume therefore
                // posts a fresh chain instead of reviving this one.
                if (!isFlashingPaused) {
                    // Read the current color and move to the next one
                    val color = colors[index]
                    index = (index + 1) % colors.size

                    // Flash rate follows the displayed RPM
                    val currentRPM = displayedRPM.coerceAtLeast(100.0)
                    // The flash rate is RPM / 120 Hz. At 2400 RPM that is 20 Hz, a 50 ms delay.
                    // The 100 RPM floor gives about 0.83 Hz, a 1200 ms delay. Delays are always
                    // kept within 5–1500 ms.
                    val flashRateHz = currentRPM / 120.0
                    val nextFlashDuration = (1000.0 / flashRateHz).coerceIn(5.0, 1500.0).toLong()

                    // Schedule the next flash with a delay
                    handler.postDelayed(this, nextFlashDuration)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The first resume after launch pauses everything, so the activity starts idle until Start
        // is pressed.
        if (startPaused) {
            pauseEverything()
            startPaused = false
        } else if (accelerometer != null) {
            // A measurement the user paused stays paused; a running one goes on with its timer.
            if (!isPaused) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
                timerManager.resumeTimer()
                Log.d("FFT_Debug", "Accelerometer listener registered at onResume()")
            }
        } else {
            Log.e("FFT_Debug", "Accelerometer not initialized!")
        }
    }

    override fun onStart() {
        super.onStart()

        if (accelerometer != null) {
            // Same rate as onResume, which the FFT's 403 Hz assumes: registering the listener a
            // second time does not change the rate of the first.
            if (!isPaused) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
            Log.d("FFT_Debug", "Sensor listener registered, starting to receive data...")
        } else {
            Log.d("FFT_Debug", "Accelerometer not available.")
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
        timerManager.pauseTimer()
    }

    private lateinit var orbitingDotsView: OrbitingDotsView


    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            val x = event.values[0]
            val y = event.values[1]
            val zRaw = event.values[2]
            // Subtracts standard gravity from the z axis, so a device lying flat and still reads
            // close to 0 on z.
            val z = zRaw - 9.8f
            val timestamp = System.currentTimeMillis()


            // --- VIBRATION LEVEL CALCULATION ---
            zBuffer.addLast(z)
            if (zBuffer.size > maxBufferSize) zBuffer.removeFirst()

            // RMS of the last 100 z samples at most. The deque drops its oldest sample once it
            // holds more than 100.
            val rmsVibration = sqrt(zBuffer.map { it * it }.average()).toFloat()
            // Removes a 0.22 baseline and scales by 1000, clamping at 0. For example, an RMS of
            // 1.22 shows as 1000 and an RMS of 0.2 shows as 0.
            val adjustedVibration = ((rmsVibration - 0.22f) * 1000).coerceAtLeast(0f)

            runOnUiThread {
                findViewById<TextView>(R.id.vibrationStrength).text = String.format("%.0f", adjustedVibration)
            }
            // --- AUTO-START LOGIC ---
            if (!isRunning && adjustedVibration > 1000) {
                Log.d("FFT_Debug", "Auto-start triggered by vibration!")
                resumeEverything()
                isRunning = true
            }

            // --- SENSOR DATA LOGGING AND FFT ---

            if (isRunning) {
                sensorDataBuffer.add(z)

                // Rows are written only while a writer is open; with no writer the append is a
                // no-op.
                if (isLoggingCSV) {
                    writeCSVRow(timestamp,x, y, zRaw)
                }

                if (!timerRunning) {
                    timerManager.startTimer()
                    timerRunning = true
                }

                // Each FFT uses exactly selectedFftSize samples. The buffer is cleared afterwards,
                // so blocks never overlap. At about 403 Hz and 1024 samples this gives an update
                // roughly every 2.5 s.
                if (sensorDataBuffer.size >= selectedFftSize) {
                    val zArray = sensorDataBuffer.takeLast(selectedFftSize).toFloatArray()
                    calculateRPMFromFFT(zArray)
                    sensorDataBuffer.clear()
                }
            }
        }
    }

    private var timerRunning = false

    private fun calculateRPMFromFFT(zSamples: FloatArray) {
        try {
            // Apply the Hann window
            for (i in zSamples.indices) {
                // Hann window: the weight is 0 at both ends and 1 in the middle, so the block's
                // abrupt edges do not smear energy into neighbouring bins.
                val multiplier = 0.5 * (1 - Math.cos(2 * Math.PI * i / (zSamples.size - 1)))
                zSamples[i] = (zSamples[i] * multiplier).toFloat()
            }

            // Perform FFT
            val fft = DoubleFFT_1D(zSamples.size.toLong())
            val transformedData = DoubleArray(zSamples.size * 2)
            for (i in zSamples.indices) {
                transformedData[i * 2] = zSamples[i].toDouble()
                transformedData[i * 2 + 1] = 0.0
            }

            fft.complexForward(transformedData)

            // For a real input the upper half of the complex spectrum mirrors the lower half, so
            // only the first N/2 bins are kept. Each value is the squared magnitude (power), not
            // its square root.
            val magnitudes = DoubleArray(zSamples.size / 2)
            for (i in magnitudes.indices) {
                val real = transformedData[i * 2]
                val imag = transformedData[i * 2 + 1]
                magnitudes[i] = real * real + imag * imag
            }

            // Initialize the variables before using them
            val binSpacing = selectedSampleRate.toFloat() / magnitudes.size
            Log.d("FFT_Debug", "Bin spacing: $binSpacing")

            val threshold = 0.18f
            var peakFrequency = 0.0f
            var rpm = 0.0f

            // Find the peak by locating the index of the maximum magnitude
            val maxEntry = magnitudes.withIndex().maxByOrNull { it.value }
            val peak = maxEntry?.index ?: 0
            Log.d("FFT_Debug", "Max PSD value: ${maxEntry?.value}, Index: ${maxEntry?.index}")

            if ((maxEntry?.value ?: 0.0) > threshold) {
                // Interpolation needs both neighbours, so a peak at index 0 or at the last index
                // leaves rpm at 0.
                if (peak > 0 && peak < magnitudes.size - 1) {
                    val y0 = magnitudes[peak - 1]
                    val y1 = magnitudes[peak]
                    val y2 = magnitudes[peak + 1]
                    // Parabolic fit through the peak and its two neighbours. When y1 is the
                    // largest, the offset stays within ±0.5 bin. For example, y0=1, y1=4, y2=2
                    // gives (1−2)·0.5/(8−1−2) = −0.1, so the peak lies at peak−0.1.
                    val interpolatedPeak = peak + (y0 - y2) * 0.5 / (2 * y1 - y0 - y2)

                    peakFrequency = (interpolatedPeak * binSpacing).toFloat()
                    Log.d("FFT_Debug", "Peak Frequency (Interpolated): $peakFrequency Hz")

                    // Calculate RPM
                    rpm = 60 * peakFrequency
                    Log.d("FFT_Debug", "Calculated RPM: $rpm")
                } else {
                    Log.d("FFT_Debug", "Peak is at boundary, skipping interpolation.")
                }
            } else {
                Log.d("FFT_Debug", "Maximum PSD value is below the threshold, skipping frequency calculation.")
            }

            // Log the final RPM
            Log.d("FFT_Debug", "Final RPM: $rpm")

            // Compute valid frequency range (bin size clamped to safe range)
            // Integer division: 403 / 3 = 134, so a requested maximum of 132 Hz is kept as it is
            // (min(132, 134) = 132).
            val maxAllowedByNyquist = selectedSampleRate / 3
            val safeMaxFreqHz = min(maxFreqHz.toInt(), maxAllowedByNyquist)

            if (maxFreqHz > maxAllowedByNyquist) {
                Log.w("FFT_Debug", "Requested max frequency $maxFreqHz Hz is too high for sample rate $selectedSampleRate Hz. Clamping to $maxAllowedByNyquist Hz.")
            }
            // With 403 Hz and 1024 samples each bin is about 0.3936 Hz wide. The size check keeps
            // an empty array from dividing by zero.
            val binSize = if (zSamples.isNotEmpty()) selectedSampleRate.toDouble() / zSamples.size else 1.0

            // At 0.3936 Hz per bin, 1.2 Hz maps to index 3 and 132 Hz maps to index 335. Both
            // indices are then clamped into the magnitudes array.
            val startIndex = if (binSize > 0) (minFreqHz / binSize).toInt() else 0
            val endIndex = if (binSize > 0) (safeMaxFreqHz / binSize).toInt() else magnitudes.lastIndex
            // Print sample interval
            Log.d("FFT_Debug", "Sample interval: $binSize Hz per bin")

            // Filter start and end indexes to safe range
            val safeStart = startIndex.coerceIn(0, magnitudes.lastIndex)
            val safeEnd = endIndex.coerceIn(0, magnitudes.lastIndex)

            // Also print which range is being used
            Log.d("FFT_Debug", "Search range: $safeStart..$safeEnd (sampleInterval: $binSize Hz)")


            // Find peak inside this range
            val peakIndex = (safeStart..safeEnd).maxByOrNull { magnitudes[it] } ?: 0
            // For example, index 100 gives 100 · 403 / 1024 ≈ 39.36 Hz, which is about 2361 RPM.
            val peakFrequencyHz = ((peakIndex * selectedSampleRate).toDouble() / zSamples.size)
            val formatter = DecimalFormat("#.######")
            val formattedHz = formatter.format(peakFrequencyHz)

            Log.d("FFT_Debug", "Peak Frequency: $formattedHz Hz")

            Log.d("FFT_Debug", "Peak Frequency: $peakFrequencyHz Hz")

            val peakPsdValue = magnitudes[peakIndex]
            val lowPsdThreshold = 3.0  // Adjust this if needed

            // A weak peak counts as noise. Returning here also skips the decay history, the peak
            // list, the graph, the maximum RPM and kinetic energy for this block.
            if (peakPsdValue < lowPsdThreshold) {
                Log.d("FFT_Debug", "PSD at peak frequency too low: $peakPsdValue, treating as noise.")
                displayedRPM = 0.0  // Force display zero
                runOnUiThread {
                    rpmDisp.text = "0"
                    rpmTopTextView.text = "0"
                    rpmMaxTextView.text = String.format("%.0f", rpmMax)
                    timerTopTextView.text = "0:00"
                }
                return // Exit calculation early to avoid misleading RPM
            }
            // Only use peaks inside the motor range for RPM and decay
            if (peakFrequencyHz >= minFreqHz && peakFrequencyHz <= maxFreqHz) {
                // Convert to RPM
                val newRPM = peakFrequencyHz * 60.0

                previousRPM = displayedRPM
                displayedRPM = newRPM

                lastRPMUpdateTime = System.currentTimeMillis()

                val decayPerSecond = calculateRPMDecayPerSecond(previousRPM.toFloat(), displayedRPM.toFloat())
                decayHistory.add(decayPerSecond)

                // Keep only the most recent entries
                if (decayHistory.size > maxDecayHistorySize) {
                    decayHistory.removeAt(0)
                }

                // This is the mean of at most the last 4 decay values, because older entries are
                // dropped above.
                val avgDecay = decayHistory.average()  // Use rolling average
                val spinTimeLeft = calculateTimeLeftForSpin(displayedRPM, avgDecay)

                updateDecayDisplay(decayPerSecond, displayedRPM, avgDecay)
                updateSpinTimeDisplay(spinTimeLeft)
            }

            peakFrequencyList.add(peakFrequencyHz.toFloat())

            // Limit to last 512 entries (or whatever fits graph)
            if (peakFrequencyList.size > 512) {
                peakFrequencyList.removeAt(0)
            }

            // Calculate the RPM from the frequency
            val calculatedRPM = (peakFrequencyHz * 60).toInt()

            // Smooth the calculated RPM
            val smoothedRPM = updateSmoothedRpm(calculatedRPM.toFloat())
            updateEstimatedSpinTimeDisplay(smoothedRPM.toDouble())

            Log.d("FFT_Debug", "Calculated RPM: $calculatedRPM")
            Log.d("FFT_Debug", "Smoothed RPM: $smoothedRPM")

            orbitingDotsView.updateRPM(displayedRPM.toFloat())
            if (calculatedRPM > rpmMax) rpmMax = calculatedRPM.toFloat()

// Fetch core and ring materials from the intent
            val coreMaterial = intent.getStringExtra("coreMaterial") ?: "Brass"
            val ringMaterial = intent.getStringExtra("ringMaterial") ?: "Brass"

// Look up material data for both core and ring
            materialDensities[coreMaterial]?.let { data ->
                if (data.colorHex != null) {
                }
            }

            materialDensities[ringMaterial]?.let { data ->
                if (data.colorHex != null) {
                }
            }


// --- KINETIC ENERGY CALCULATION AND UPDATE ---
            if (totalInertia > 0) {
                // Calculate angular velocity (omega) from the smoothed RPM
                val omega = 2 * Math.PI * smoothedRPM / 60 // rad/s

                // Calculate kinetic energy (KE) from the inertia and angular velocity. The inertia
                // is in g·mm², which is 1e-9 kg·m².
                val kineticEnergy = 0.5 * totalInertia * 1e-9 * omega * omega  // Joules

// Then multiply by 1000 (to convert to mJ)
                val kineticEnergyMJ = (kineticEnergy * 1000)

                // Track max kinetic energy
                if (kineticEnergy > kineticEnergyMax) {
                    kineticEnergyMax = kineticEnergy
                }

                // Debugging outputs
                Log.d("FFT_Debug", "RPM: $smoothedRPM | \u03c9: ${"%.2f".format(omega)} rad/s")
                Log.d("FFT_Debug", "MOI: ${"%.6e".format(totalInertia)} g\u00b7mm\u00b2")
                Log.d("FFT_Debug", "KE: ${"%.4f".format(kineticEnergy)} J")

                // Update the UI with the calculated kinetic energy
                runOnUiThread {
                    kineticEnergyOutput.text = String.format("%.1f mJ", kineticEnergyMJ)
                    KEMaxValue.text = String.format("%.1f mJ", kineticEnergyMax * 1000)
                }
            } else {
                Log.w("FFT_Debug", "Total inertia is zero \u2014 skipping KE calculation")
            }


            // --- Update UI ---

            runOnUiThread {
                rpmDisp.text = "%.0f".format(smoothedRPM)
                updateGraphWithPeakFrequencies(peakFrequencyList)
                rpmMaxTextView.text = String.format("%.0f", rpmMax)
                rpmTopTextView.text = "%.0f".format(smoothedRPM)
            }

        } catch (e: Exception) {
            Log.e("FFT_Debug", "Error in calculateRPMFromFFT", e)
        }
    }

    private fun calculateTimeLeftForSpin(rpm: Double, decayRate: Double): Double {
        return if (decayRate > 0 && rpm > 0) {
            rpm / decayRate  // Time = distance (RPM left) / speed (decay rate)
        } else {
            0.0  // Return 0 if no decay or no RPM
        }
    }

    private fun updateDecayDisplay(rpmDecay: Double, currentRPM: Double, decayRate: Double) {
        val decayView = findViewById<TextView>(R.id.rpmDecay)
        decayView.text = String.format("RPM Decay: %.2f per second", rpmDecay)

        // Calculate time left for the spin (in seconds)
        val timeLeftForSpin = calculateTimeLeftForSpin(currentRPM, decayRate)

        // Update the estimated spin time display
        val spinTimeView = findViewById<TextView>(R.id.estimatedSpinTime)
        spinTimeView.text = String.format("Time Left: %.2f seconds", timeLeftForSpin)
    }



    // Function to update the graph with peak frequencies
    private fun updateGraphWithPeakFrequencies(frequencies: List<Float>) {
        val rawEntries = frequencies.mapIndexed { index, value -> Entry(index.toFloat(), value) }

        // Compute rolling average (same size as input)
        val windowSize = 4  // You can adjust this
        // Trailing average over up to 4 points. Point 0 averages only itself, and point 5 averages
        // points 2 through 5.
        val rollingAvg = frequencies.indices.map { i ->
            val start = max(0, i - windowSize + 1)
            val windowSlice = frequencies.subList(start, i + 1)
            windowSlice.average().toFloat()
        }
        val rollingEntries = rollingAvg.mapIndexed { index, value -> Entry(index.toFloat(), value) }

        val rawDataSet = LineDataSet(rawEntries, "Peak Frequency (Hz)").apply {
            color = Color.parseColor("#C9B6FF")        // Light lavender
            valueTextColor = Color.BLACK
            setCircleColor(Color.parseColor("#C9B6FF"))
            setDrawValues(false)
            setDrawCircles(false)
        }

        val rollingAvgDataSet = LineDataSet(rollingEntries, "Rolling Avg (Hz)").apply {
            color = Color.parseColor("#5E4B8B")
            setDrawValues(false)
            setCircleColor(Color.parseColor("#5E4B8B"))
            setDrawCircles(false)
            lineWidth = 2f
        }

        // Format Y-axis to Hz values
        val yAxis = psdGraph.axisLeft
        yAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return String.format("%.1f Hz", value)
            }
        }

        // Set background and text colors
        psdGraph.setBackgroundColor(Color.parseColor("#E6E6FA"))
        psdGraph.xAxis.setDrawLabels(false)
        psdGraph.description.isEnabled = false
        psdGraph.axisLeft.textSize = 10f
        psdGraph.axisRight.textSize = 10f
        psdGraph.xAxis.textSize = 10f
        psdGraph.axisLeft.textColor = Color.parseColor("#222222")
        psdGraph.axisRight.textColor = Color.parseColor("#222222")
        psdGraph.xAxis.textColor = Color.parseColor("#222222")
        psdGraph.legend.textColor = Color.parseColor("#222222")

        // Populate graph
        psdGraph.data = LineData(rawDataSet, rollingAvgDataSet)
        psdGraph.invalidate()
    }


    /**
     * Moving average of the last smoothingWindowSize (4) values. It is shared by every caller,
     * including the decay calculation.
     */
    fun updateSmoothedRpm(newRpm: Float): Float {
        val currentTime = System.currentTimeMillis()

        // Ignore data during startup to avoid errors during the first 2 seconds
        val isStartupPhase = (currentTime - startupTimeMillis) < startupDuration

        // For the first 2 s after startupTimeMillis, the history is emptied and the raw value is
        // returned unsmoothed.
        if (isStartupPhase) {
            // Ignore the first few seconds, don't add anything to history
            rpmHistory.clear()
            return newRpm  // Return the first value without smoothing
        }


        // Add the new RPM value to the history
        rpmHistory.add(newRpm)

        // Remove the oldest value if history size is larger than the smoothing window
        if (rpmHistory.size > smoothingWindowSize) {
            rpmHistory.removeAt(0)
        }

        // Calculate and return the average (smoothed) RPM
        return rpmHistory.average().toFloat()
    }


    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful return from the settings request updates the geometry, materials and
        // speed range. Any extra that is missing keeps its current value.
        if (resultCode == RESULT_OK && requestCode == SETTINGS_REQUEST_CODE) {
            // Get updated min/max speed values from settings or fallback
            val newMinSpeed = data?.getDoubleExtra("minSpeed", minSpeed) ?: minSpeed
            val newMaxSpeed = data?.getDoubleExtra("maxSpeed", maxSpeed) ?: maxSpeed
            val newRingMaterial = data?.getStringExtra("ringMaterial") ?: "Aluminum"
            val newCoreMaterial = data?.getStringExtra("coreMaterial") ?: "Aluminum"

            val newMOI = data?.getDoubleExtra("moiValue", -1.0) ?: -1.0

            // A negative MOI (the default when the extra is absent) leaves the inertia label
            // and the inertia used for kinetic energy untouched.
            if (newMOI >= 0) {
                totalInertia = newMOI.toFloat()
                findViewById<TextView>(R.id.inertiaOutput).text =
                    "%.2f\ng/mm\u00b2".format(newMOI)
            }
// Update material choices
            coreMaterial = newCoreMaterial
            ringMaterial = newRingMaterial
            coreDiameter = data?.getDoubleExtra("coreDiameter", coreDiameter) ?: coreDiameter
            coreHeight = data?.getDoubleExtra("coreHeight", coreHeight) ?: coreHeight
            ringDiameter = data?.getDoubleExtra("ringDiameter", ringDiameter) ?: ringDiameter
            ringHeight = data?.getDoubleExtra("ringHeight", ringHeight) ?: ringHeight
            updateMaterialColorsAndLabels(coreMaterial, ringMaterial)



            minSpeed = newMinSpeed
            maxSpeed = newMaxSpeed

            updateUIWithNewSettings()

        }
    }
    fun loadSettings() {
        val sharedPreferences = getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE)
        // Reads float values under "minSpeed"/"maxSpeed", defaulting to 600 and 3000 when they are
        // absent.
        minSpeed = sharedPreferences.getFloat("minSpeed", 600f).toDouble()
        maxSpeed = sharedPreferences.getFloat("maxSpeed", 3000f).toDouble()

        updateGraphRange() // Ensure the graph Y-axis reflects new values
    }
    fun updateGraphRange() {
        val yAxis = psdGraph.axisLeft
        yAxis.axisMinimum = minSpeed.toFloat()  // Set new minimum Y-axis value
        yAxis.axisMaximum = maxSpeed.toFloat()  // Set new maximum Y-axis value
        psdGraph.invalidate()
    }

    private fun updateUIWithNewSettings() {


        // Load the settings
        loadSettings()

        updateGraphYAxis()

        // Refresh the graph with the new settings
        psdGraph.invalidate()

    }


    fun takeScreenshot(view: View) {
        saveScreenshot()
    }

    private fun saveScreenshot() {
        val rootView = window.decorView.rootView
        // The bitmap matches the root view size. PixelCopy fills it asynchronously and calls back
        // on the main looper.
        val bitmap = Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.ARGB_8888)
        val rect = Rect(0, 0, rootView.width, rootView.height)

        val windowLocation = IntArray(2)
        rootView.getLocationInWindow(windowLocation)
        rect.offset(windowLocation[0], windowLocation[1])

        PixelCopy.request(window, rect, bitmap, { copyResult ->
            if (copyResult == PixelCopy.SUCCESS) {
                val filename = "VibeSnap_${System.currentTimeMillis()}.png"
                val contentValues = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, filename)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/Screenshots")
                    // IS_PENDING keeps the entry hidden from other apps until it is cleared after
                    // the PNG is written.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }

                val resolver = contentResolver
                val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

                if (imageUri != null) {
                    try {
                        resolver.openOutputStream(imageUri)?.use { outputStream ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                        }

                        contentValues.clear()
                        // Clearing the pending flag publishes the finished image to the gallery.
                        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                        resolver.update(imageUri, contentValues, null, null)


                        // Show preview overlay
                        showScreenshotPreview(bitmap)
                        Toast.makeText(this, "Screenshot saved to gallery!", Toast.LENGTH_SHORT).show()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(this, "Error saving screenshot", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Failed to create media entry", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Screenshot failed", Toast.LENGTH_SHORT).show()
            }
        }, Handler(Looper.getMainLooper()))
    }

    private fun showScreenshotPreview(bitmap: Bitmap) {
        val previewImage = ImageView(this).apply {
            setImageBitmap(bitmap)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // 100 dp is converted to pixels, so the preview is the same physical size on every screen
        // density.
        val size = (100 * resources.displayMetrics.density).toInt()  // 100dp to px
        val layoutParams = FrameLayout.LayoutParams(size, size).apply {
            gravity = Gravity.END or Gravity.BOTTOM
            setMargins(0, 0, 40, 40) // Optional margin (right, bottom)
        }

        val rootView = window.decorView as ViewGroup
        rootView.addView(previewImage, layoutParams)

        // Fade out and remove the preview after a short delay
        previewImage.animate()
            .alpha(0f)
            .setDuration(1000)
            .setStartDelay(1500)
            .withEndAction {
                rootView.removeView(previewImage)
            }
            .start()
    }
    private fun startCSVLogging() {
        // Logs go to the app-specific external directory, which is created on first use.
        val logDir = File(getExternalFilesDir(null), "VibeLogs").apply { if (!exists()) mkdirs() }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val csvFile = File(logDir, "log_$timestamp.csv")

        // The header row is written first, so every file starts with its column names.
        csvFileWriter = FileWriter(csvFile).also { it.append("timestamp,x,y,z\n") }
    }

    private fun writeCSVRow(eventTimestamp: Long, x: Float, y: Float, zRaw: Float) {
        try {
            // The timestamp is wall-clock time taken from System.currentTimeMillis when the event
            // is handled, not the sensor event's own clock.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
            val formattedTime = sdf.format(Date(eventTimestamp))
            val row = "$formattedTime,$x,$y,$zRaw\n"

            csvFileWriter?.append(row)
            // Flushing after every row means the file reflects each sample immediately, at the
            // cost of one write per sensor event.
            csvFileWriter?.flush() // Flush immediately so the file updates quickly
        } catch (e: IOException) {
            Log.e("CSV_Write", "Error writing to CSV: ${e.message}")
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopCSVLogging()  // Close a log that is still being written
    }

    private fun stopCSVLogging() {
        try {
            csvFileWriter?.flush()
            csvFileWriter?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // A null writer turns later writeCSVRow calls into no-ops until logging is started again.
        csvFileWriter = null
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The screen stays on while this activity is visible, so long spin measurements are not
        // cut off by the display timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // UI Components


        val resetButton = findViewById<Button>(R.id.resetButton)

        kineticEnergyOutput = findViewById(R.id.kineticEnergyOutput)
        KEMaxValue = findViewById ( R.id.KEMaxValue)
        inertiaOutput = findViewById(R.id.inertiaOutput)
        rpmDisp = findViewById(R.id.rpmDisp)
        rpmMaxTextView = findViewById(R.id.rpmMaxText)
        rpmTopTextView = findViewById(R.id.rpmTopText)
        timerTextView = findViewById(R.id.timerText)
        rpmDecay = findViewById(R.id.rpmDecay)
        vibrationStrength = findViewById(R.id.vibrationStrength)
        timerTopTextView = findViewById(R.id.timerTopText)
        pauseButton = findViewById(R.id.pauseButton)
        quitButton = findViewById(R.id.quitButton)
        psdGraph = findViewById(R.id.psdGraph)

        // Sensor Registration
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        // Timer Setup
        timerManager = TimerManager(timerTextView, timerTopTextView)

        coreMassDisplay = findViewById(R.id.coreMassDisplay)
        ringMassDisplay = findViewById(R.id.ringMassDisplay)
        totalMassDisplay = findViewById(R.id.totalMassDisplay)
        settingsButton = findViewById(R.id.settingsButton)
        orbitingDotsView = findViewById(R.id.orbitingDotsView)  // Make sure this view is in your XML


        val graphOverlay: FrameLayout = findViewById(R.id.graphOverlay)

        val coreImageView: ImageView = findViewById(R.id.coreStatsImage)
        val coreMaterialText: TextView = findViewById(R.id.coreMaterialLabel)
        val ringImageView: ImageView = findViewById(R.id.ringStatsImage)

        val ringMaterialText: TextView = findViewById(R.id.ringMaterialLabel)

        val coreData = materialDensities[coreMaterial]
        val ringData = materialDensities[ringMaterial]

        if (coreData != null) {
            // Set color filter instead of replacing the background
            coreImageView.setColorFilter(Color.parseColor(coreData.colorHex), PorterDuff.Mode.SRC_IN)
            coreMaterialText.text = coreMaterial

            coreMaterialText.setShadowLayer(6f, 0f, 0f, Color.WHITE) // Keep the text glow effect

            Log.d("FFT_Debug", "Core material color set to ${coreData.colorHex}")
        } else {
            Log.d("FFT_Debug", "Core material data is null")
        }

        if (ringData != null) {
            // Set color filter for Ring material image
            ringImageView.setColorFilter(Color.parseColor(ringData.colorHex), PorterDuff.Mode.SRC_IN)
            ringMaterialText.text = ringMaterial

            ringMaterialText.setShadowLayer(6f, 0f, 0f, Color.WHITE)
            Log.d("FFT_Debug", "Ring material color set to ${ringData.colorHex}")
        } else {
            Log.d("FFT_Debug", "Ring material data is null")
        }

        // Set the border color dynamically for the ring material
        val ringDrawable = ringImageView.drawable?.mutate() as? GradientDrawable
        if (ringDrawable != null) {
            val borderColor = ringData?.colorHex ?: "#CCCCCC"  // Default to light gray if color is null
            ringDrawable.setColor(Color.parseColor(borderColor))
            ringDrawable.setStroke(3, Color.BLACK) // Set border color dynamically
            Log.d("FFT_Debug", "Ring border color set")
        }

// Debug log to check the values
        Log.d("FFT_Debug", "Selected Core Material: $coreMaterial")
        Log.d("FFT_Debug", "Selected Ring Material: $ringMaterial")
        Log.d("FFT_Debug", "Core Material Data: $coreData")
        Log.d("FFT_Debug", "Ring Material Data: $ringData")


        // Create the activity result launcher
        settingsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                val coreMaterial = data?.getStringExtra("coreMaterial") ?: "Aluminum"
                val ringMaterial = data?.getStringExtra("ringMaterial") ?: "Brass"

                updateMaterialColorsAndLabels(coreMaterial, ringMaterial)
            }

            // Set up the settings button to launch the settings activity
            settingsButton.setOnClickListener {
                val intent = Intent(this, SettingsActivity::class.java).apply {
                    putExtra("coreMaterial", coreMaterial)
                    putExtra("ringMaterial", ringMaterial)
                }
                settingsLauncher.launch(intent)
            }
        }

        settingsButton.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java).apply {
                // Pass data to the SettingsActivity if needed
                putExtra("minSpeed", minSpeed)
                putExtra("maxSpeed", maxSpeed)
                putExtra("coreMaterial", coreMaterial)
                putExtra("ringMaterial", ringMaterial)
                putExtra("coreDiameter", coreDiameter)
                putExtra("coreHeight", coreHeight)
                putExtra("ringDiameter", ringDiameter)
                putExtra("ringHeight", ringHeight)
            }
            startActivityForResult(intent, SETTINGS_REQUEST_CODE)
        }
// Initialize the dataset
        graphDataSet = LineDataSet(mutableListOf(), "Smoothed RPM").apply {
            color = Color.MAGENTA
            lineWidth = 2f
            setDrawCircles(false)  // Disable drawing circles
            setDrawValues(false)   // Disable value labels on the line

        }

// Set the dataset to the chart
        psdGraph.data = LineData(graphDataSet)


        // InfoActivity launcher
        val helpButton = findViewById<Button>(R.id.helpButton)
        helpButton.setOnClickListener {
            val intent = Intent(this, InfoActivity::class.java)
            startActivity(intent)
        }

        val prefs = getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE)
// Use non-nullable Strings with safe fallback
        val core = prefs.getString("coreMaterial", "Aluminum") ?: "Aluminum"
        val ring = prefs.getString("ringMaterial", "Brass") ?: "Brass"
        // The saved sizes, as Settings stores them, so the masses match the saved materials
        coreDiameter = prefs.getFloat("coreDiameter", coreDiameter.toFloat()).toDouble()
        coreHeight = prefs.getFloat("coreHeight", coreHeight.toFloat()).toDouble()
        ringDiameter = prefs.getFloat("ringDiameter", ringDiameter.toFloat()).toDouble()
        ringHeight = prefs.getFloat("ringHeight", ringHeight.toFloat()).toDouble()
        updateMaterialColorsAndLabels(core, ring)
        // Load MOI value directly from SharedPreferences (optional but useful)
        val savedMOI = prefs.getFloat("savedMOI", -1f)
        // Only a positive saved MOI is accepted. Otherwise totalInertia stays 0 and the
        // kinetic-energy step is skipped.
        if (savedMOI > 0f) {
            totalInertia = savedMOI
            inertiaOutput.text = "%.2f\ng/mm\u00b2".format(totalInertia)
        } else {
            Log.w("FFT_Debug", "No valid savedMOI found in SharedPreferences.")
        }

        timerTextView.text = "0:00:0"
        timerTopTextView.text = "0:00:0"
        isPaused = true  // Start paused
// Setting up the pauseResumeButton's click listener
        pauseButton.text = "Start"
        pauseButton.setOnClickListener {
            // isPaused starts as true, so the first press resumes and starts measuring.
            isPaused = !isPaused  // Toggle the pause state

            if (isPaused) {
                // If paused, stop everything
                pauseEverything()
                pauseButton.text = "Resume"
                graphOverlay.visibility = View.GONE
                pauseButton.setBackgroundColor(Color.parseColor("#4CAF50"))
            } else {
                // If resumed, start everything again
                resumeEverything()
                pauseButton.text = "Pause"
                graphOverlay.visibility = View.GONE
                pauseButton.setBackgroundColor(Color.parseColor("#FF5252"))
            }
        }
// Find the TextViews you want to modify
        val timerText: TextView = findViewById(R.id.timerText)
        val estimatedSpinTime: TextView = findViewById(R.id.estimatedSpinTime)
        val totalSpinTime: TextView = findViewById(R.id.totalSpinTime)

// Get the current timer value from timerText (elapsed time)
        val timerTextValue = timerText.text.toString()

// Parse the timerTextValue (in "MM:SS" format)
        val timerSplit = timerTextValue.split(":")
        val timerMinutes = timerSplit.getOrNull(0)?.toIntOrNull()  // null on invalid formatting
        val timerSeconds = timerSplit.getOrNull(1)?.toIntOrNull() ?: 0  // catch invalid formatting

// Calculate the total seconds from the timer value
        val elapsedSeconds = if (timerMinutes != null) timerMinutes * 60 + timerSeconds else 0

// Get the estimated spin time
        val estimatedSpinTimeValue = estimatedSpinTime.text.toString()

// Filter out non-numeric characters except for the period (if necessary)
        val filteredTimeString = estimatedSpinTimeValue.filter { it.isDigit() || it == '.' }

// Safely parse the filtered string into a float, with 0f as the default value if parsing fails
        val estimatedTimeSeconds = filteredTimeString.toFloatOrNull() ?: 0f

// Calculate the total spin time by adding the elapsed time and estimated time left
        val totalSeconds = elapsedSeconds + estimatedTimeSeconds

// Update the total spin time view
        totalSpinTime.text = String.format("%.1f", totalSeconds)


        quitButton.setOnClickListener {
            quitApp()  // Call the quitApp() function to exit the app completely
        }

        // Reset Button Logic
        resetButton.setOnClickListener {
            // Reset all values
            rpm = 0
            rpmDisp.text = "0"
            rpmMax = 0f
            rpmMaxTextView.text = " PREPARE.. "
            rpmTopTextView.text = "0"
            timerManager.stopTimer()
            rpmDecay.text = "0.0"
            startTime = 0
            timerTextView.text = "0:00:0"
            timerTopTextView.text = "0:00:0"
            vibrationStrength.text = "0.0"
            kineticEnergyOutput.text = "0.0"
            KEMaxValue.text = "0.0"

            sensorDataBuffer.clear()
            peakFrequencyList.clear()

// 1. Clear old chart and recreate dataset
            psdGraph.setBackgroundColor(Color.parseColor("#E6E6FA"))
            val existingData = psdGraph.data
            existingData?.clearValues() // Clear old chart

            if (existingData != null && existingData.dataSetCount > 0) {
                val set = existingData.getDataSetByIndex(0) as? LineDataSet
                set?.apply {
                    setDrawCircles(true)     // enable point circles
                    setCircleColor(Color.RED)  // or any visible color
                    circleRadius = 5f        // size of circle
                }
            }

// 2. Reset axis visibility and appearance
            val xAxis = psdGraph.xAxis
            xAxis.setDrawLabels(false)

            val description = psdGraph.description
            description.isEnabled = true

            val leftAxis = psdGraph.axisLeft
            leftAxis.setDrawLabels(true)

            psdGraph.animateX(1000, Easing.EaseInOutCubic)

            val rightAxis = psdGraph.axisRight
            rightAxis.setDrawLabels(true)

            psdGraph.clear()
            psdGraph.data = LineData()   // Fresh LineData
            psdGraph.notifyDataSetChanged()
            psdGraph.invalidate()

            // Also reset UI / button
            isPaused = true
            pauseButton.setBackgroundColor(Color.parseColor("#4CAF50")) // Green Resume color
            pauseButton.text = "Start"
            // The reset ends in the paused state, matching the "Start" label set above.
            pauseEverything()
        }


// Register for sensor events and start the sensor
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
        Log.d("FFT_Debug", "Sensor listener registered at startup")


        val csvToggleButton = findViewById<Button>(R.id.csvToggleButton)

        var isRecording = false
        // Each press toggles recording. Starting opens a new timestamped file, and stopping
        // flushes and closes the current one.
        csvToggleButton.setOnClickListener {
            isRecording = !isRecording
            if (isRecording) {
                startCSVLogging()
                csvToggleButton.text = "CSV"
                csvToggleButton.setBackgroundColor(getColor(android.R.color.holo_green_light))
            } else {
                stopCSVLogging()
                csvToggleButton.text = "CSV"
                csvToggleButton.setBackgroundColor(getColor(android.R.color.holo_red_light))
            }
        }

    }
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

}
