package com.example.chatapp.models

/**
 * A file sent with a message; nothing displays it yet.
 */
data class Attachment(
    val id: String,
    val url: String
)
