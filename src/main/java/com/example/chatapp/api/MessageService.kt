package com.example.chatapp.api

import com.example.chatapp.models.Message
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MessageService {
    @GET("messages/{conversationId}")
    suspend fun getMessages(@Path("conversationId") conversationId: String): Response<List<Message>>

    @POST("messages")
    suspend fun sendMessage(@Body body: Map<String, String>): Response<Message>
}
