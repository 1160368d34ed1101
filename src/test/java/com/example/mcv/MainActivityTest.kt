package com.example.mcv

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.mcv.service.HealthTipReceiver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun startAsksPermissionsPlansOneTipAlarmAndOpensOnProfile() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        compose.onNodeWithText("Profil").assertIsSelected()
        Robolectric.buildActivity(MainActivity::class.java).setup()

        assertEquals(
            listOf(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(1, alarms.size)
        assertEquals(
            HealthTipReceiver::class.java.name,
            shadowOf(alarms[0].operation).savedIntent.component!!.className
        )
    }

    @Test
    fun savedProfileRecomputesGoalsAndNextStartOpensOnHome() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithText("Nom").performTextReplacement("Awa")
        compose.onNodeWithText("Poids (kg)").performTextReplacement("80")
        compose.onNodeWithText("Âge").performTextReplacement("")
        compose.onNodeWithText("Enregistrer").performScrollTo()
        compose.onNodeWithText("Active").performClick()
        compose.onNodeWithText("Enregistrer").performClick()

        compose.onNodeWithText("Objectif d'eau : 3550 ml").assertExists()
        compose.onNodeWithText("Objectif de pas : 12500 pas").assertExists()
        val prefs = context.getSharedPreferences("user_profile_prefs", Context.MODE_PRIVATE)
        assertEquals("Awa", prefs.getString("name", null))
        assertEquals(25, prefs.getInt("age", 0))
        assertEquals(3550, prefs.getInt("water_goal", 0))

        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithText("+250 ml").assertExists()
    }
}
