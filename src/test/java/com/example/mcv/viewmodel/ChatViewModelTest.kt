package com.example.mcv.viewmodel

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.mcv.MainActivity
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    companion object {
        // RetrofitClient reads mcv.base_url once: one server for the whole class
        private val server = MockWebServer().apply {
            start()
            System.setProperty("mcv.base_url", url("/").toString())
        }
    }

    @get:Rule val compose = createEmptyComposeRule()

    private fun ChatViewModel.sendAndWait(message: String) {
        sendMessage(message)
        val deadline = System.currentTimeMillis() + 10_000
        while (isLoading.value && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun questionTypedOnCoachTabGetsTheServersReply() {
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) Unit // requests of earlier tests
        server.enqueue(MockResponse().setBody("""[{"output":"Buvez 2 litres par jour."}]"""))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithText("Coach").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Combien boire ?")
        compose.onNodeWithText("Envoyer").performClick()

        compose.waitUntil(10_000) { compose.onAllNodesWithText("Buvez 2 litres par jour.").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Combien boire ?").assertExists()
        compose.onNodeWithText("Le coach écrit…").assertDoesNotExist()
        val request = server.takeRequest()
        assertEquals("/webhook/YOUR_WEBHOOK_ID", request.path)
        val json = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        assertTrue(json["sessionId"].asString.startsWith("android_"))
        assertEquals("Combien boire ?", json["question"].asString)
        assertEquals("fr", JsonParser.parseString(json["userInfo"].asString).asJsonObject["language"].asString)
        assertEquals("android", json["canal"].asString)
    }

    @Test
    fun serverErrorGivesErrorAndApologyAndEmptyReplyGivesFallback() {
        val viewModel = ChatViewModel()
        server.enqueue(MockResponse().setResponseCode(500))
        viewModel.sendAndWait("Bonjour")
        assertFalse(viewModel.isLoading.value)
        assertEquals("Erreur: 500", viewModel.error.value)
        assertEquals("Désolé, une erreur s'est produite. Veuillez réessayer.", viewModel.messages.value.last().content)

        server.enqueue(MockResponse().setBody("[]"))
        viewModel.sendAndWait("Encore")
        assertEquals(null, viewModel.error.value)
        assertEquals("Désolé, je n'ai pas pu obtenir de réponse.", viewModel.messages.value.last().content)
        assertFalse(viewModel.messages.value.last().isFromUser)
    }

    @Test
    fun blankMessageSendsNothing() {
        val viewModel = ChatViewModel()
        val before = server.requestCount
        viewModel.sendAndWait("   ")
        assertEquals(before, server.requestCount)
        assertEquals(1, viewModel.messages.value.size)
    }
}
