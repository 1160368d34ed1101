/*
 * Runs the app's one activity: on creation it requests permissions when PermissionHelper reports
 * some are missing, schedules health tips, then shows MainScreen through Compose.
 */
package com.example.mcv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.example.mcv.service.HealthTipScheduler
import com.example.mcv.utils.PermissionHelper

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContent, so the content is laid out edge to edge from its first
        // frame.
        enableEdgeToEdge()

        // Vérifier et demander les permissions
        if (!PermissionHelper.hasAllPermissions(this)) {
            PermissionHelper.requestPermissions(this)
        }

        // Planifier les conseils santé
        HealthTipScheduler.scheduleHealthTips(this)

        setContent {
            MainScreen()
        }
    }
}
