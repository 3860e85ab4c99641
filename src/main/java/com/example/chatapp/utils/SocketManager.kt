/*
 * Keeps at most one Socket.IO connection, identified by the user id in its query string; connect
 * replaces any earlier socket.
 */
package com.example.chatapp.utils

import com.example.chatapp.api.RetrofitClient
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

/**
 * One Socket.IO connection to the same server as RetrofitClient; calls before connect do nothing.
 */
object SocketManager {

    private var socket: Socket? = null

    fun connect(userId: String) {
        socket?.disconnect()
        val options = IO.Options.builder().setQuery("userId=$userId").build()
        socket = IO.socket(RetrofitClient.BASE_URL, options).also { it.connect() }
    }

    /**
     * Listeners attach only to the current socket, so call this after connect; payloads that are
     * not a JSONObject are dropped.
     */
    fun onNewMessage(callback: (JSONObject) -> Unit) {
        socket?.on("newMessage") { args -> (args.firstOrNull() as? JSONObject)?.let(callback) }
    }

    fun joinConversation(conversationId: String) {
        // Emits only the id string; nothing waits for an acknowledgement.
        socket?.emit("joinConversation", conversationId)
    }

    fun leaveConversation(conversationId: String) {
        socket?.emit("leaveConversation", conversationId)
    }
}
