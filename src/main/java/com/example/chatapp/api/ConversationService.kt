package com.example.chatapp.api

import com.example.chatapp.models.Conversation
import retrofit2.Response
import retrofit2.http.GET

interface ConversationService {
    @GET("conversations")
    suspend fun getConversations(): Response<List<Conversation>>
}
