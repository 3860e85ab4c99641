/*
 * Holds one chat message as Gson decodes it; the annotations set the JSON keys, so conversation_id
 * is read from the camel-case key conversationId.
 */
package com.example.chatapp.models

import com.google.gson.annotations.SerializedName

data class Message(
    val id: String,
    @SerializedName("conversationId") val conversation_id: String,
    val content: String?,
    @SerializedName("message_type") val message_type: String,
    @SerializedName("sent_at") val sent_at: String,
    @SerializedName("sender_id") val sender_id: String,
    val attachments: List<Attachment>? = null
)
