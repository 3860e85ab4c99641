/*
 * Builds Retrofit clients for the three service interfaces, each over its own OkHttpClient whose
 * interceptor adds the stored bearer token. Every create call builds a fresh Retrofit and reads
 * BASE_URL anew, so a changed chatapp.server property affects only clients created afterwards.
 */
package com.example.chatapp.api

import android.content.Context
import com.example.chatapp.utils.TokenManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * The server address, shared with SocketManager; the system property "chatapp.server" points
     * it at another server.
     */
    val BASE_URL: String
        get() = System.getProperty("chatapp.server", "http://localhost:3000/")

    private fun retrofit(context: Context): Retrofit {
        val tokenManager = TokenManager(context)
        // Adds the stored token, when there is one, to every request.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // The token is read on each request, not when the client is built, so a token
                // saved after login reaches clients that already exist; with none stored, the
                // request goes out without the header.
                tokenManager.getToken()?.let { request.addHeader("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun create(context: Context): ApiService = retrofit(context).create(ApiService::class.java)

    fun createConversationService(context: Context): ConversationService =
        retrofit(context).create(ConversationService::class.java)

    fun createMessageService(context: Context): MessageService =
        retrofit(context).create(MessageService::class.java)
}
