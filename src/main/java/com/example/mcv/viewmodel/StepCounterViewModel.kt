package com.example.mcv.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.mcv.service.StepCounterService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StepCounterViewModel(application: Application) : AndroidViewModel(application) {

    private val stepCounterService = StepCounterService(application)
    private val _steps = MutableStateFlow(0)
    val steps: StateFlow<Int> = _steps.asStateFlow()
    private val _isAvailable = MutableStateFlow(false)
    val isAvailable: StateFlow<Boolean> = _isAvailable.asStateFlow()

    init {
        // Observer la disponibilité du capteur
        viewModelScope.launch {
            stepCounterService.isAvailable.collect { available ->
                _isAvailable.value = available
            }
        }

        // Observer les pas
        viewModelScope.launch {
            stepCounterService.totalSteps.collect { stepCount ->
                _steps.value = stepCount
            }
        }

        // Démarrer automatiquement le comptage
        stepCounterService.startCounting()
    }

    fun resetSteps() {
        stepCounterService.resetSteps()
    }

    override fun onCleared() {
        super.onCleared()
        stepCounterService.stopCounting()
    }
}
