/*
 * Fetches the conversation list through a conversation service built from the Context, giving the
 * body on a 2xx status and null otherwise.
 */
package com.example.chatapp.repository

import android.content.Context

import com.example.chatapp.api.RetrofitClient
import com.example.chatapp.models.Conversation

class ConversationRepository(context: Context) {
    private val service = RetrofitClient.createConversationService(context)

    suspend fun getConversations(): List<Conversation>? {
        val response = service.getConversations()
        return if (response.isSuccessful) response.body() else null
    }
}
