package com.example.mcv.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.mcv.data.model.ChatMessage
import com.example.mcv.data.model.UserInfo
import com.example.mcv.data.repository.ChatRepository
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatViewModel : ViewModel() {

    private val repository = ChatRepository()

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val sessionId = "android_${UUID.randomUUID()}_${System.currentTimeMillis()}"

    init {
        addWelcomeMessage()
    }

    private fun addWelcomeMessage() {
        val welcomeMessage = ChatMessage(
            content = "Bonjour ! Je suis votre Coach Vital 💧\n\n" +
                    "Je suis là pour vous accompagner dans votre bien-être quotidien. " +
                    "Posez-moi vos questions sur la santé, l'hydratation, la nutrition ou l'activité physique !",
            isFromUser = false
        )
        _messages.value = listOf(welcomeMessage)
    }

    fun sendMessage(message: String) {
        if (message.isBlank()) return

        // Ajouter le message de l'utilisateur
        val userMessage = ChatMessage(
            content = message,
            isFromUser = true
        )
        _messages.value = _messages.value + userMessage

        // Indiquer que l'IA est en train d'écrire
        _isLoading.value = true
        _error.value = null

        viewModelScope.launch {
            val userInfo = UserInfo(
                name = "",
                language = "fr"
            )

            val result = repository.sendMessage(
                sessionId = sessionId,
                question = message,
                userInfo = userInfo
            )

            result.onSuccess { aiResponse ->
                val aiMessage = ChatMessage(
                    content = aiResponse,
                    isFromUser = false
                )
                _messages.value = _messages.value + aiMessage
            }.onFailure { exception ->
                _error.value = exception.message
                val errorMessage = ChatMessage(
                    content = "Désolé, une erreur s'est produite. Veuillez réessayer.",
                    isFromUser = false
                )
                _messages.value = _messages.value + errorMessage
            }

            _isLoading.value = false
        }
    }

    fun clearError() {
        _error.value = null
    }
}
