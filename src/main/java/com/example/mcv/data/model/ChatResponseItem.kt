/*
 * One reply item from the chat call; output stays null when the JSON has no output field.
 */
package com.example.mcv.data.model

import com.google.gson.annotations.SerializedName

data class ChatResponseItem(
    @SerializedName("output")
    val output: String? = null
)
