/*
 * Listed conversation: the id builds the chat route, and the name is shown.
 */
package com.example.chatapp.models

data class Conversation(
    val id: String,
    val name: String
)
