package com.example.mcv.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.example.mcv.MainActivity
import com.example.mcv.R
import com.example.mcv.data.model.HealthTipsRepository

/**
 * Receives the alarm of HealthTipScheduler and posts a random tip as a notification.
 */
class HealthTipReceiver : BroadcastReceiver() {

    companion object {
        const val CHANNEL_ID = "HealthTipsChannel"
        const val NOTIFICATION_ID = 2
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val tip = HealthTipsRepository.getRandomTip()
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Conseils santé", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val pendingIntent = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(tip.title)
            .setContentText(tip.message)
            .setSmallIcon(R.drawable.logo)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        notificationManager.notify(NOTIFICATION_ID, notification)
    }
}
