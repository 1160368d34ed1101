/*
 * Persists one UserProfile in private SharedPreferences and exposes it as a StateFlow. The flow
 * starts from the stored values, or from the listed defaults when keys are missing. saveProfile
 * writes every field and then publishes the new value, and updateProfile merges partial changes
 * and recomputes the goals before saving through it.
 */
package com.example.mcv.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.example.mcv.data.model.UserProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UserProfileRepository(context: Context) {
    
    /**
     * Must stay declared before _userProfile, because loadProfile reads prefs while the object is
     * being constructed.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "user_profile_prefs",
        Context.MODE_PRIVATE
    )
    
    private val _userProfile = MutableStateFlow(loadProfile())
    val userProfile: StateFlow<UserProfile> = _userProfile.asStateFlow()
    
    /**
     * valueOf throws IllegalArgumentException if a stored gender or activity name matches no enum
     * constant.
     */
    private fun loadProfile(): UserProfile {
        return UserProfile(
            name = prefs.getString("name", "") ?: "",
            age = prefs.getInt("age", 25),
            weight = prefs.getInt("weight", 70),
            height = prefs.getInt("height", 170),
            gender = UserProfile.Gender.valueOf(
                prefs.getString("gender", UserProfile.Gender.MALE.name) 
                    ?: UserProfile.Gender.MALE.name
            ),
            activityLevel = UserProfile.ActivityLevel.valueOf(
                prefs.getString("activity_level", UserProfile.ActivityLevel.MODERATE.name)
                    ?: UserProfile.ActivityLevel.MODERATE.name
            ),
            waterGoal = prefs.getInt("water_goal", 2000),
            stepsGoal = prefs.getInt("steps_goal", 10000)
        )
    }
    
    fun saveProfile(profile: UserProfile) {
        prefs.edit().apply {
            putString("name", profile.name)
            putInt("age", profile.age)
            putInt("weight", profile.weight)
            putInt("height", profile.height)
            putString("gender", profile.gender.name)
            putString("activity_level", profile.activityLevel.name)
            putInt("water_goal", profile.waterGoal)
            putInt("steps_goal", profile.stepsGoal)
            // apply() writes to disk asynchronously, and the flow is updated right after without
            // waiting for that write.
            apply()
        }
        _userProfile.value = profile
    }
    
    /**
     * Null arguments keep the current values. Goals are recomputed even when only the name or age
     * changes, so goals saved directly through saveProfile are overwritten. Example: 80 kg and
     * ACTIVE give 80 * 35 + 750 = 3550 ml and 12500 steps.
     */
    fun updateProfile(
        name: String? = null,
        age: Int? = null,
        weight: Int? = null,
        height: Int? = null,
        gender: UserProfile.Gender? = null,
        activityLevel: UserProfile.ActivityLevel? = null
    ) {
        val current = _userProfile.value
        val merged = current.copy(
            name = name ?: current.name,
            age = age ?: current.age,
            weight = weight ?: current.weight,
            height = height ?: current.height,
            gender = gender ?: current.gender,
            activityLevel = activityLevel ?: current.activityLevel
        )
        // Goals are derived from the new weight and activity level
        val updated = merged.copy(
            waterGoal = merged.calculateWaterGoal(),
            stepsGoal = merged.calculateStepsGoal()
        )
        saveProfile(updated)
    }
    
    /**
     * Only the name and age are checked, so a profile that still has the default weight and height
     * counts as complete.
     */
    fun isProfileComplete(): Boolean {
        val profile = _userProfile.value
        return profile.name.isNotEmpty() && profile.age > 0
    }
}
