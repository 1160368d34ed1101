/*
 * Counts steps in memory while a caller keeps it started, and exposes the count and sensor
 * availability as StateFlows. startCounting registers the boot-relative step counter at normal
 * rate, or the step detector when the counter is missing. stopCounting removes the listener.
 * Nothing is persisted, so a new instance starts from 0 and takes a fresh baseline from its first
 * counter reading.
 */
package com.example.mcv.service

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class StepCounterService(context: Context) : SensorEventListener {

    private val sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    // Capteur principal (compte depuis le boot)
    private val stepCounterSensor: Sensor? =
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

    // Capteur de repli si le compteur est absent
    private val stepDetectorSensor: Sensor? =
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)

    private val _totalSteps = MutableStateFlow(0)
    val totalSteps: StateFlow<Int> = _totalSteps.asStateFlow()

    /**
     * This is computed once at construction and is true when either sensor exists.
     */
    private val _isAvailable = MutableStateFlow(stepCounterSensor != null || stepDetectorSensor != null)
    val isAvailable: StateFlow<Boolean> = _isAvailable.asStateFlow()

    private var initialSteps = 0
    private var isInitialized = false

    /**
     * With neither sensor present, nothing is registered and the count stays at 0.
     */
    fun startCounting() {
        stepCounterSensor?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        } ?: stepDetectorSensor?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun stopCounting() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            when (it.sensor.type) {
                Sensor.TYPE_STEP_COUNTER -> {
                    // Le compteur total depuis le boot
                    val totalStepsSinceBoot = it.values[0].toInt()

                    if (!isInitialized) {
                        initialSteps = totalStepsSinceBoot
                        isInitialized = true
                    }

                    // Calcule les pas depuis qu'on a commencé à compter
                    _totalSteps.value = totalStepsSinceBoot - initialSteps
                }
                Sensor.TYPE_STEP_DETECTOR -> {
                    // Each detector event adds one step, and the count keeps growing for as long
                    // as the listener is registered.
                    _totalSteps.value += 1
                    isInitialized = true
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    // Réinitialise le compteur
    fun resetSteps() {
        // Example: a baseline of 1000 with 200 steps counted gives a new baseline of 1200, so a
        // later reading of 1210 shows 10.
        if (isInitialized) {
            // On considère que les pas actuels deviennent le nouveau "zéro"
            initialSteps += _totalSteps.value
            _totalSteps.value = 0
        }
    }
}
