/*
 * Login answer; the token is null when the server's JSON carries none.
 */
package com.example.chatapp.models

data class LoginResponse(
    val token: String?
)
