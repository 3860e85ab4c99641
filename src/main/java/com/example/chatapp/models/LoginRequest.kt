/*
 * Email and password sent as the JSON body of auth/login.
 */
package com.example.chatapp.models

data class LoginRequest(
    val email: String,
    val password: String
)
