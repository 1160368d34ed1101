package com.example.mcv.service

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.example.mcv.MainActivity
import com.example.mcv.data.model.HealthTipsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthTipReceiverTest {
    @Test
    fun firedTipAlarmPostsATip() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms[0].operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        val extras = notifications[0].extras
        val title = extras.getString(NotificationCompat.EXTRA_TITLE)
        val text = extras.getString(NotificationCompat.EXTRA_TEXT)
        assertTrue("$title / $text", HealthTipsRepository.tips.any { it.title == title && it.message == text })
    }
}
