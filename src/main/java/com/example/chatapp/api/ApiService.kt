/*
 * Retrofit declarations of the server's HTTP endpoints, grouped as auth and user calls,
 * conversation listing, and messaging; RetrofitClient turns each interface into a client. Every
 * call is a suspend function returning Response. A non-2xx answer therefore comes back as a
 * Response to inspect rather than as an exception, while network failures throw.
 */
package com.example.chatapp.api

import com.example.chatapp.models.BiometricChallengeResponse
import com.example.chatapp.models.Conversation
import com.example.chatapp.models.LoginRequest
import com.example.chatapp.models.LoginResponse
import com.example.chatapp.models.Message
import com.example.chatapp.models.User
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * Gson serializes Map bodies as flat JSON objects.
     */
    @POST("auth/register/code")
    suspend fun requestRegisterCode(@Body body: Map<String, String>): Response<Any>

    @POST("auth/biometric/login")
    suspend fun biometricLogin(@Body body: Map<String, String>): Response<LoginResponse>

    @GET("auth/biometric/challenge")
    suspend fun getChallenge(@Query("email") email: String): Response<BiometricChallengeResponse>

    @POST("auth/biometric/register")
    suspend fun registerBiometric(@Body body: Map<String, String>): Response<Any>

    @GET("users/me")
    suspend fun me(): Response<User>
}

interface ConversationService {
    @GET("conversations")
    suspend fun getConversations(): Response<List<Conversation>>
}

interface MessageService {
    @GET("messages/{conversationId}")
    suspend fun getMessages(@Path("conversationId") conversationId: String): Response<List<Message>>

    @POST("messages")
    suspend fun sendMessage(@Body body: Map<String, String>): Response<Message>
}
