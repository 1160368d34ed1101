/*
 * Counts steps in a foreground service that keeps a low-importance, ongoing notification showing
 * the step count and estimated calories. onCreate publishes the instance to the companion, loads
 * the saved baseline and count from SharedPreferences, posts the notification and then registers
 * one sensor: the boot-relative step counter when present, otherwise the step detector. Each
 * sensor event updates currentSteps, writes all three state fields back to preferences and
 * rebuilds the notification, so a recreated service resumes from the last saved count. Other code
 * reads or resets the count through the companion functions, which act only while an instance
 * exists between onCreate and onDestroy.
 */
package com.example.mcv.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.mcv.MainActivity
import com.example.mcv.R

class StepCounterForegroundService : Service(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    private var stepCounterSensor: Sensor? = null
    private var stepDetectorSensor: Sensor? = null

    /**
     * initialSteps is the counter reading that maps to zero, and currentSteps is the shown value,
     * normally the latest reading minus initialSteps. isInitialized stays false until the first
     * counter reading or detected step, which keeps resetSteps from acting before then.
     */
    private var initialSteps = 0
    private var currentSteps = 0
    private var isInitialized = false

    companion object {
        private const val TAG = "MCV_STEPS"
        const val CHANNEL_ID = "StepCounterChannel"
        const val NOTIFICATION_ID = 1
        private const val PREFS_NAME = "StepCounterPrefs"
        private const val KEY_INITIAL_STEPS = "initialSteps"
        private const val KEY_CURRENT_STEPS = "currentSteps"
        private const val KEY_IS_INITIALIZED = "isInitialized"

        /**
         * This is a static reference to the live service, set in onCreate and cleared in
         * onDestroy. The companion functions read it, so outside that window they report 0 steps
         * and a stopped service.
         */
        private var instance: StepCounterForegroundService? = null

        fun getCurrentSteps(): Int {
            val steps = instance?.currentSteps ?: 0
            Log.d(TAG, "getCurrentSteps() appelé - Retourne: $steps")
            return steps
        }

        // Hands the reset to the running instance; does nothing while no instance exists.
        fun resetSteps() {
            instance?.resetSteps()
        }

        fun isServiceRunning(): Boolean {
            val running = instance != null
            Log.d(TAG, "isServiceRunning() - Service actif: $running")
            return running
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "════════════════════════════════════════")
        Log.d(TAG, "SERVICE DÉMARRÉ - onCreate()")
        Log.d(TAG, "════════════════════════════════════════")

        instance = this

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)

        Log.d(TAG, "Capteur TYPE_STEP_COUNTER: ${if (stepCounterSensor != null) "DISPONIBLE ✓" else "NON DISPONIBLE ✗"}")
        Log.d(TAG, "Capteur TYPE_STEP_DETECTOR: ${if (stepDetectorSensor != null) "DISPONIBLE ✓" else "NON DISPONIBLE ✗"}")

        if (stepCounterSensor != null) {
            Log.d(TAG, "Détails capteur: ${stepCounterSensor?.name}")
            Log.d(TAG, "Vendor: ${stepCounterSensor?.vendor}")
            Log.d(TAG, "Version: ${stepCounterSensor?.version}")
        }

        // State is loaded before the first notification so it shows the saved count rather than 0.
        // It is also loaded before the listener is registered, so the first event is compared
        // against the saved baseline.
        loadState()
        Log.d(TAG, "État chargé - initialSteps: $initialSteps, currentSteps: $currentSteps, isInitialized: $isInitialized")

        createNotificationChannel()
        startForeground(NOTIFICATION_ID, createNotification(currentSteps))
        Log.d(TAG, "Foreground service démarré avec notification")

        registerSensor()
    }

    private fun registerSensor() {
        Log.d(TAG, "registerSensor() - Enregistrement du capteur...")

        // Only one sensor is registered: when the counter exists, the detector is not used even if
        // present. With neither sensor, the service keeps running and the notification stays at
        // the loaded count.
        when {
            stepCounterSensor != null -> {
                val success = sensorManager.registerListener(
                    this,
                    stepCounterSensor,
                    SensorManager.SENSOR_DELAY_FASTEST
                )
                Log.d(TAG, "TYPE_STEP_COUNTER enregistré avec SENSOR_DELAY_FASTEST: ${if (success) "SUCCÈS ✓" else "ÉCHEC ✗"}")
            }
            stepDetectorSensor != null -> {
                val success = sensorManager.registerListener(
                    this,
                    stepDetectorSensor,
                    SensorManager.SENSOR_DELAY_FASTEST
                )
                Log.d(TAG, "TYPE_STEP_DETECTOR enregistré avec SENSOR_DELAY_FASTEST: ${if (success) "SUCCÈS ✓" else "ÉCHEC ✗"}")
            }
            else -> {
                Log.e(TAG, "AUCUN CAPTEUR DISPONIBLE - Le comptage ne fonctionnera pas!")
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // instance reloads the count in onCreate.
        return START_STICKY
    }

    /**
     * Binding is not supported, so callers go through the companion functions instead.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) {
            Log.w(TAG, "onSensorChanged appelé avec event null")
            return
        }
        when (event.sensor.type) {
            Sensor.TYPE_STEP_COUNTER -> {
                // The counter reports a running total since boot as a float in values[0]. Only its
                // difference from initialSteps is used.
                val totalStepsSinceBoot = event.values[0].toInt()
                Log.d(TAG, "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
                Log.d(TAG, "CAPTEUR STEP_COUNTER - Événement reçu!")
                Log.d(TAG, "Pas depuis boot: $totalStepsSinceBoot")

                // The first reading after install, or after the preferences are cleared, becomes
                // the baseline, so the count starts at 0.
                if (!isInitialized) {
                    initialSteps = totalStepsSinceBoot
                    isInitialized = true
                    Log.d(TAG, "INITIALISATION - initialSteps défini à: $initialSteps")
                    saveState()
                } else if (totalStepsSinceBoot < initialSteps + currentSteps) {
                    // A reading below the last one means the device rebooted and the total started
                    // again from zero, so the saved count goes on from there.
                    initialSteps = -currentSteps
                }

                // Example: with a baseline of 1000 and a saved count of 300, a reboot yields a
                // reading of 5. Since 5 < 1300, the baseline becomes -300 and the count becomes
                // 305.
                currentSteps = totalStepsSinceBoot - initialSteps
                Log.d(TAG, "Calcul: $totalStepsSinceBoot - $initialSteps = $currentSteps pas")
                Log.d(TAG, "Calories: ${(currentSteps * 0.04).toInt()} kcal")
                Log.d(TAG, "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")

                saveState()
                updateNotification(currentSteps)
            }

            Sensor.TYPE_STEP_DETECTOR -> {
                // Each detector event counts as one step added to the loaded count. initialSteps
                // is not touched on this path.
                currentSteps++
                isInitialized = true
                Log.d(TAG, "STEP_DETECTOR - Pas détecté! Total: $currentSteps")
                saveState()
                updateNotification(currentSteps)
            }
            else -> {
                Log.w(TAG, "Événement capteur inconnu: ${event.sensor.type}")
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        val accuracyText = when (accuracy) {
            SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> "HAUTE"
            SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> "MOYENNE"
            SensorManager.SENSOR_STATUS_ACCURACY_LOW -> "BASSE"
            SensorManager.SENSOR_STATUS_UNRELIABLE -> "NON FIABLE"
            else -> "INCONNUE"
        }
        Log.d(TAG, "Précision capteur changée: $accuracyText (code: $accuracy)")
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 (O); on earlier versions the notification
        // is posted without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Compteur de Pas",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Suivi de votre activité physique"
                setShowBadge(false)
            }
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    private fun createNotification(steps: Int): Notification {
        // NEW_TASK together with CLEAR_TASK opens MainActivity in a fresh task and drops any
        // activities already on it.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, every rebuild reuses the same PendingIntent
        // and refreshes its intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The estimate is 0.04 kcal per step, truncated: 1250 steps give 50, and 24 steps give 0.
        val calories = (steps * 0.04).toInt()

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Mon Coach Vital 💧")
            .setContentText("$steps pas • $calories kcal")
            .setSmallIcon(R.drawable.logo)
            .setContentIntent(pendingIntent)
            .setOngoing(true) // Notification permanente
            .setSilent(true)  // Pas de son
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun updateNotification(steps: Int) {
        val notification = createNotification(steps)
        // Reusing NOTIFICATION_ID replaces the foreground notification in place instead of adding
        // a second one.
        getSystemService(NotificationManager::class.java)
            .notify(NOTIFICATION_ID, notification)
    }

    private fun saveState() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().apply {
            putInt(KEY_INITIAL_STEPS, initialSteps)
            putInt(KEY_CURRENT_STEPS, currentSteps)
            putBoolean(KEY_IS_INITIALIZED, isInitialized)
            apply()
        }
        Log.d(TAG, "État sauvegardé - initial: $initialSteps, current: $currentSteps, init: $isInitialized")
    }

    private fun loadState() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // On first run the defaults of 0, 0 and false make the next counter reading set the
        // baseline.
        initialSteps = prefs.getInt(KEY_INITIAL_STEPS, 0)
        currentSteps = prefs.getInt(KEY_CURRENT_STEPS, 0)
        isInitialized = prefs.getBoolean(KEY_IS_INITIALIZED, false)
        Log.d(TAG, "État chargé depuis SharedPrefs - initial: $initialSteps, current: $currentSteps, init: $isInitialized")
    }

    // Remet le compteur à zéro
    fun resetSteps() {
        if (isInitialized) {
            // Moving the baseline forward by the current count zeroes the derived value. For
            // example, a baseline of 1200 and a count of 250 give a new baseline of 1450. Nothing
            // changes until a counter reading or a detected step sets isInitialized.
            initialSteps = initialSteps + currentSteps  // Nouveau point de départ
            currentSteps = 0
            saveState()
            updateNotification(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "════════════════════════════════════════")
        Log.d(TAG, "SERVICE ARRÊTÉ - onDestroy()")
        Log.d(TAG, "Pas finaux: $currentSteps")
        Log.d(TAG, "════════════════════════════════════════")
        // Unregistering stops further events. The saved state is left in place so the next
        // onCreate resumes from it.
        sensorManager.unregisterListener(this)
        instance = null
    }
}
