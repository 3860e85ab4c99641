/*
 * Fetches the current user through the shared service; a non-2xx status yields null, and so can a
 * 2xx response with an empty body.
 */
package com.example.chatapp.repository

import android.content.Context

import com.example.chatapp.api.RetrofitClient
import com.example.chatapp.models.User

class UserRepository(context: Context) {
    private val service = RetrofitClient.create(context)

    suspend fun getMe() : User? {
        val response = service.me()
        if(response.isSuccessful){
            return response.body()
        }
        return null
    }
}
