package com.example.mcv.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.mcv.data.model.HealthStats
import com.example.mcv.service.StepCounterForegroundService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "MCV_STEPS"
    }

    private val _healthStats = MutableStateFlow(
        HealthStats(
            waterIntake = 0,
            waterGoal = 2000,
            steps = 0,
            stepsGoal = 10000,
            caloriesBurned = 0
        )
    )
    val healthStats: StateFlow<HealthStats> = _healthStats.asStateFlow()

    private val _isSensorAvailable = MutableStateFlow(true)
    val isSensorAvailable: StateFlow<Boolean> = _isSensorAvailable.asStateFlow()

    init {
        Log.d(TAG, "DashboardViewModel - Initialisation")
        startStepCounterService()
        startStepUpdater()
    }

    private fun startStepCounterService() {
        Log.d(TAG, "DashboardViewModel - Démarrage du service...")

        val serviceIntent = Intent(
            getApplication(),
            StepCounterForegroundService::class.java
        )

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplication<Application>().startForegroundService(serviceIntent)
                Log.d(TAG, "startForegroundService() appelé (Android O+)")
            } else {
                getApplication<Application>().startService(serviceIntent)
                Log.d(TAG, "startService() appelé (Android < O)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "ERREUR lors du démarrage du service: ${e.message}", e)
        }
    }

    private fun startStepUpdater() {
        Log.d(TAG, "DashboardViewModel - Démarrage de la boucle de mise à jour")

        viewModelScope.launch {
            var updateCount = 0
            while (true) {
                updateCount++

                // Lire directement les pas depuis le service
                val currentSteps = StepCounterForegroundService.getCurrentSteps()
                val currentStats = _healthStats.value

                // Calculer les calories (environ 0.04 kcal par pas)
                val caloriesBurned = (currentSteps * 0.04).toInt()

                // Log périodique (seulement tous les 5 updates)
                if (updateCount % 5 == 0) {
                    Log.d(TAG, "DashboardViewModel - Mise à jour #$updateCount: $currentSteps pas, $caloriesBurned kcal")
                }

                // Mettre à jour l'UI avec les nouvelles valeurs
                _healthStats.value = currentStats.copy(
                    steps = currentSteps,
                    caloriesBurned = caloriesBurned
                )

                // Attendre 1 seconde avant la prochaine lecture
                delay(1000)
            }
        }
    }

    fun addWaterIntake(amount: Int) {
        val currentStats = _healthStats.value
        val newWaterIntake = (currentStats.waterIntake + amount).coerceAtMost(currentStats.waterGoal)

        Log.d(TAG, "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        Log.d(TAG, "HYDRATATION - Ajout d'eau")
        Log.d(TAG, "Avant: ${currentStats.waterIntake} ml")
        Log.d(TAG, "Ajout: +$amount ml")
        Log.d(TAG, "Après: $newWaterIntake ml")
        Log.d(TAG, "Objectif: ${currentStats.waterGoal} ml")
        Log.d(TAG, "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")

        _healthStats.value = currentStats.copy(waterIntake = newWaterIntake)
    }

    fun resetSteps() {
        Log.d(TAG, "resetSteps() appelé")
        StepCounterForegroundService.resetSteps()
    }
}
