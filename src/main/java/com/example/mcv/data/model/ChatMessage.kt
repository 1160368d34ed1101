/*
 * One chat bubble; when not given, id and timestamp both come from the creation time in
 * milliseconds.
 */
package com.example.mcv.data.model

data class ChatMessage(
    val id: String = System.currentTimeMillis().toString(),
    val content: String,
    val isFromUser: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)
