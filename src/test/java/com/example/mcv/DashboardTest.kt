package com.example.mcv

import android.app.NotificationManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.NotificationCompat
import com.example.mcv.service.StepCounterForegroundService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val sensorManager get() = shadowOf(context.getSystemService(SensorManager::class.java))

    private fun addSensor(type: Int) = ShadowSensor.newInstance(type).also { sensorManager.addSensor(it) }

    private fun step(sensor: Sensor, value: Float) =
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(value)).build())

    /** Opens "Accueil" and starts the service that DashboardViewModel asked for, as Android would. */
    private fun openHomeAndStartService(): ServiceController<StepCounterForegroundService> {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithText("Accueil").performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        return Robolectric.buildService(StepCounterForegroundService::class.java, intent).create().startCommand(0, 1)
    }

    private fun nextTick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun notificationText() = shadowOf(context.getSystemService(NotificationManager::class.java))
        .getNotification(StepCounterForegroundService.NOTIFICATION_ID).extras.getString(NotificationCompat.EXTRA_TEXT)

    @Test
    fun counterStepsAreCountedShownKeptAcrossRestartAndReset() {
        val counter = addSensor(Sensor.TYPE_STEP_COUNTER)
        val service = openHomeAndStartService()
        step(counter, 800f)
        step(counter, 830f)
        assertEquals("30 pas • 1 kcal", notificationText())
        nextTick()
        compose.onNodeWithText("Pas : 30 / 10000").assertExists()
        compose.onNodeWithText("Calories : 1 kcal").assertExists()

        service.destroy()
        val restarted = Robolectric.buildService(StepCounterForegroundService::class.java).create()
        step(counter, 850f)
        assertEquals(50, StepCounterForegroundService.getCurrentSteps())

        compose.onNodeWithText("Réinitialiser").performClick()
        nextTick()
        compose.onNodeWithText("Pas : 0 / 10000").assertExists()
        assertEquals("0 pas • 0 kcal", notificationText())
        step(counter, 860f)
        assertEquals(10, StepCounterForegroundService.getCurrentSteps())
        restarted.destroy()

        // After a reboot the counter starts again near zero and the saved count goes on.
        val rebooted = Robolectric.buildService(StepCounterForegroundService::class.java).create()
        step(counter, 5f)
        assertEquals(15, StepCounterForegroundService.getCurrentSteps())
        rebooted.destroy()
    }

    @Test
    fun stepDetectorAddsOneStepPerEvent() {
        val detector = addSensor(Sensor.TYPE_STEP_DETECTOR)
        val service = openHomeAndStartService()
        repeat(3) { step(detector, 1f) }
        assertEquals(3, StepCounterForegroundService.getCurrentSteps())
        assertEquals("3 pas • 0 kcal", notificationText())
        service.destroy()
    }

    @Test
    fun waterRisesByStepsOf250AndStopsAtTheGoal() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithText("Accueil").performClick()
        compose.onNodeWithText("+250 ml").performClick()
        compose.onNodeWithText("Eau : 250 / 2000 ml").assertExists()
        repeat(8) { compose.onNodeWithText("+250 ml").performClick() }
        compose.onNodeWithText("Eau : 2000 / 2000 ml").assertExists()
    }
}
