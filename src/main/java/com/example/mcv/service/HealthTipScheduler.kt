package com.example.mcv.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/**
 * Plans the health tips: one repeating inexact alarm whose single PendingIntent is replaced at each
 * call, delivered to HealthTipReceiver.
 */
object HealthTipScheduler {
    private const val REQUEST_CODE = 1001

    fun scheduleHealthTips(context: Context) {
        val intent = Intent(context, HealthTipReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context, REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Le même PendingIntent remplace l'alarme déjà planifiée
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_HOUR,
            pendingIntent
        )
    }
}
