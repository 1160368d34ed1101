/*
 * Holds a user's body data and daily goals, and derives water and step goals from weight and
 * activity level. The stored waterGoal and stepsGoal are not recomputed by the class itself, so
 * callers decide when to replace them with the calculate results.
 */
package com.example.mcv.data.model

data class UserProfile(
    val name: String = "",
    val age: Int = 25,
    val weight: Int = 70, // en kg
    val height: Int = 170, // en cm
    val gender: Gender = Gender.MALE,
    val activityLevel: ActivityLevel = ActivityLevel.MODERATE,
    val waterGoal: Int = 2000, // en ml
    val stepsGoal: Int = 10000 // nombre de pas
) {
    enum class Gender {
        MALE, FEMALE
    }
    
    enum class ActivityLevel {
        SEDENTARY,
        LIGHT,
        MODERATE,
        ACTIVE,
        VERY_ACTIVE
    }
    
    /**
     * Example: 70 kg at MODERATE gives 70 * 35 = 2450 plus 500, so 2950 ml.
     */
    fun calculateWaterGoal(): Int {
        // Formula: 35ml par kg de poids, ajusté selon activité
        val baseWater = weight * 35
        val activityBonus = when (activityLevel) {
            ActivityLevel.SEDENTARY -> 0
            ActivityLevel.LIGHT -> 250
            ActivityLevel.MODERATE -> 500
            ActivityLevel.ACTIVE -> 750
            ActivityLevel.VERY_ACTIVE -> 1000
        }
        return baseWater + activityBonus
    }
    
    /**
     * Depends only on activity level, not on age, weight or gender.
     */
    fun calculateStepsGoal(): Int {
        return when (activityLevel) {
            ActivityLevel.SEDENTARY -> 5000
            ActivityLevel.LIGHT -> 7500
            ActivityLevel.MODERATE -> 10000
            ActivityLevel.ACTIVE -> 12500
            ActivityLevel.VERY_ACTIVE -> 15000
        }
    }
}
