package com.example.mcv.data.model

/**
 * Goals default to 2000 ml of water and 10000 steps, and progress starts at zero.
 */
data class HealthStats(
    val steps: Int = 0,
    val waterIntake: Int = 0, // en ml
    val waterGoal: Int = 2000, // objectif en ml
    val stepsGoal: Int = 10000, // objectif en pas
    val caloriesBurned: Int = 0
)
