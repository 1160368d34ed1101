/*
 * Sends a chat question to the remote API and turns the reply into a Result holding text. The user
 * info is serialized to a JSON string with Gson and wrapped in a ChatRequest tagged with the
 * android canal. The whole call runs on the IO dispatcher.
 */
package com.example.mcv.data.repository

import com.example.mcv.data.api.RetrofitClient
import com.example.mcv.data.model.ChatRequest
import com.example.mcv.data.model.UserInfo
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatRepository {
    private val apiService = RetrofitClient.apiService
    private val gson = Gson()
    
    suspend fun sendMessage(
        sessionId: String,
        question: String,
        userInfo: UserInfo
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val userInfoJson = gson.toJson(userInfo)
            val request = ChatRequest(
                sessionId = sessionId,
                question = question,
                userInfo = userInfoJson,
                canal = "android"
            )
            
            val response = apiService.sendMessage(request)
            
            if (response.isSuccessful) {
                val responseList = response.body()
                // A null body, an empty list or a null output falls back to the French apology
                // text, so a successful HTTP reply always gives a success.
                val output = responseList?.firstOrNull()?.output 
                    ?: "Désolé, je n'ai pas pu obtenir de réponse."
                Result.success(output)
            } else {
                // A non-2xx status gives a failure carrying only the code, such as "Erreur: 500".
                Result.failure(Exception("Erreur: ${response.code()}"))
            }
        } catch (e: Exception) {
            // Errors thrown by serialization or the network call are returned as a failure, not
            // rethrown.
            Result.failure(e)
        }
    }
}
