package com.example.mcv.viewmodel

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class StepCounterViewModelTest {
    private val application = RuntimeEnvironment.getApplication()
    private val sensorManager = shadowOf(application.getSystemService(SensorManager::class.java))

    private fun create(store: ViewModelStore) =
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[StepCounterViewModel::class.java]

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun stepsFollowTheCounterFromItsFirstReadingAndReset() {
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also { sensorManager.addSensor(it) }
        val store = ViewModelStore()
        val viewModel = create(store)
        for (reading in listOf(800f, 830f)) {
            sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, floatArrayOf(reading)).build())
        }
        idle()
        assertTrue(viewModel.isAvailable.value)
        assertEquals(30, viewModel.steps.value)

        viewModel.resetSteps()
        idle()
        assertEquals(0, viewModel.steps.value)

        store.clear()
        assertTrue(sensorManager.listeners.isEmpty())
    }

    @Test
    fun unavailableWithoutStepSensors() {
        val viewModel = create(ViewModelStore())
        idle()
        assertFalse(viewModel.isAvailable.value)
    }
}
