package com.example.mcv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson serializes the whole object to JSON, and ChatRepository sends it as the userInfo string.
 */
data class UserInfo(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("userData")
    val userData: Map<String, Any> = emptyMap(),
    @SerializedName("contract")
    val contract: List<Any> = emptyList(),
    @SerializedName("language")
    val language: String = "fr"
)
