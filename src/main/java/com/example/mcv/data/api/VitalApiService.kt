/*
 * Declares the chat call: one POST that sends a ChatRequest as its JSON body and returns the raw
 * response holding a list of reply items.
 */
package com.example.mcv.data.api

import com.example.mcv.data.model.ChatRequest
import com.example.mcv.data.model.ChatResponseItem
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface VitalApiService {
    @POST("webhook/YOUR_WEBHOOK_ID")
    suspend fun sendMessage(@Body request: ChatRequest): Response<List<ChatResponseItem>>
}
