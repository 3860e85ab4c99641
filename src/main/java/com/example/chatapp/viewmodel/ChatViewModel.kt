/*
 * Keeps the message list of the open conversation in one StateFlow and fills it from a repository
 * load, local sends and socket events. loadMessages replaces the list, sendMessage appends a
 * placeholder and later swaps in the server's copy, and the socket listener appends new messages
 * after checking the conversation and the id. init must run before the repository-backed calls,
 * which do nothing while the repository is null.
 */
package com.example.chatapp.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.chatapp.models.Message
import com.example.chatapp.repository.MessageRepository
import com.example.chatapp.utils.SocketManager
import com.example.chatapp.utils.UserSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ChatViewModel : ViewModel() {

    private var repository: MessageRepository? = null

    /**
     * Creates the repository once; later calls keep the first instance.
     */
    fun init(context: Context) {
        if (repository == null) {
            repository = MessageRepository(context)
        }
    }

    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    val messages: StateFlow<List<Message>> = _messages

    private var currentConversationId: String? = null

    fun startSocket(conversationId: String) {

        // A repeat call for the id already recorded returns before registering another listener or
        // joining again.
        if (currentConversationId == conversationId) return

        currentConversationId = conversationId

        SocketManager.onNewMessage { data ->
            try {

                val socketConversationId = data.getString("conversationId")

                // Ignore messages that belong to a different conversation
                if (socketConversationId != currentConversationId) return@onNewMessage

                // Missing fields fall back: content to null, message_type to text and sent_at to
                // empty; a missing id or sender_id throws, and the catch drops the event.
                val msg = Message(
                    id = data.getString("id"),
                    conversation_id = data.getString("conversationId"),
                    content = data.optString("content", null),
                    message_type = data.optString("message_type", "text"),
                    sent_at = data.optString("sent_at", ""),
                    sender_id = data.getString("sender_id"),
                    attachments = emptyList()
                )

                // Skip messages that are already in the list
                if (_messages.value.any { it.id == msg.id }) return@onNewMessage

                // Appending builds a new list and assigns it, so collectors of messages see the
                // change.
                _messages.value += msg

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        SocketManager.joinConversation(conversationId)
    }

    fun stopSocket(conversationId: String) {
        SocketManager.leaveConversation(conversationId)
    }

    fun loadMessages(conversationId: String) {
        viewModelScope.launch {
            val result = repository?.getMessages(conversationId)
            result?.let {
                // Replaces the whole list, including pending placeholders, with the repository's
                // result in reverse order.
                _messages.value = it.reversed()
            }
        }
    }

    fun sendMessage(conversationId: String, content: String) {

        val myId = UserSession.userId

        // The placeholder id is temp_ plus the current millis, e.g. temp_1234, so the swap below
        // can find it; sender_id is empty when UserSession.userId is null.
        val tempMessage = Message(
            id = "temp_${System.currentTimeMillis()}",
            conversation_id = conversationId,
            content = content,
            message_type = "text",
            sent_at = "",
            sender_id = myId ?: "",
            attachments = emptyList()
        )

        _messages.value += tempMessage

        viewModelScope.launch {
            // A null result, including when init was never called, leaves the placeholder in the
            // list.
            val realMessage = repository?.sendMessage(conversationId, content)

            if (realMessage != null) {
                // Replace the placeholder messages with the one returned by the server
                _messages.value =
                    _messages.value
                        .filterNot { it.id.startsWith("temp_") || it.id == realMessage.id }
                        .plus(realMessage)
            }
        }
    }
}
