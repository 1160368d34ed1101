package com.example.mcv

import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app with Robolectric, its host here, as Android would: MainActivity, then the services
 * that the app asked to start. Runs the main looper a few seconds and writes target/screen.png.
 * Run it with: mvn test -Dtest=AppLauncher
 * With -Dmcv.question="…", it asks the coach that question on the "Coach" tab and waits for the answer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = application.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(service, intent).create().startCommand(0, 1)
        }
        looper.idleFor(Duration.ofSeconds(3))
        System.getProperty("mcv.question")?.let { question ->
            compose.onNodeWithText("Coach").performClick()
            compose.onNode(hasSetTextAction()).performTextInput(question)
            compose.onNodeWithText("Envoyer").performClick()
            compose.waitUntil(35_000) { compose.onAllNodesWithText("Le coach écrit…").fetchSemanticsNodes().isEmpty() }
        }

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Écran enregistré dans target/screen.png")
    }
}
