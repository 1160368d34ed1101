/*
 * Body of the chat POST; each field is sent under the JSON key named in its annotation, and canal
 * defaults to android.
 */
package com.example.mcv.data.model

import com.google.gson.annotations.SerializedName

data class ChatRequest(
    @SerializedName("sessionId")
    val sessionId: String,
    @SerializedName("question")
    val question: String,
    @SerializedName("userInfo")
    val userInfo: String,
    @SerializedName("canal")
    val canal: String = "android"
)
