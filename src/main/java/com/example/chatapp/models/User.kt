/*
 * Holds a user's account fields; only the profile picture URL may be null.
 */
package com.example.chatapp.models

data class User(
    val id: String,
    val public_code: String,
    val name: String,
    val email: String,
    val profile_picture_url: String?,
)
