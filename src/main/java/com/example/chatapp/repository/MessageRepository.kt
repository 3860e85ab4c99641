/*
 * Loads and posts a conversation's messages through a message service built from the Context. Each
 * Response becomes its body on a 2xx status, or null on failure.
 */
package com.example.chatapp.repository

import android.content.Context

import com.example.chatapp.api.RetrofitClient
import com.example.chatapp.models.Message

import retrofit2.Response

class MessageRepository(context: Context) {

    private val service = RetrofitClient.createMessageService(context)


    suspend fun getMessages(conversationId: String): List<Message>? {
        val response = service.getMessages(conversationId)
        return if (response.isSuccessful) response.body() else null

    }

    suspend fun sendMessage(conversationId: String, content: String): Message? {
        // The conversation id and the text go in one string map rather than as separate arguments.
        val response: Response<Message> = service.sendMessage(
            mapOf("conversationId" to conversationId, "content" to content)
        )
        return if (response.isSuccessful) response.body() else null
    }
}
