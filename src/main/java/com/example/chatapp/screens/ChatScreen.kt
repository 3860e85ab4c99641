/*
 * One conversation's chat: messages come from a remembered ChatViewModel's flow, collected as
 * state, with a text field and a send button below the list.
 */
package com.example.chatapp.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.chatapp.viewmodel.ChatViewModel

@Composable
fun ChatScreen(navController: NavController, conversationId: String) {

    val context = LocalContext.current
    // This uses plain remember rather than a lifecycle ViewModel, so the view model and its
    // messages are lost when the screen leaves composition or the activity is recreated.
    val chatViewModel = remember { ChatViewModel() }
    val messages by chatViewModel.messages.collectAsState()
    var text by remember { mutableStateOf("") }

    // Entering the conversation loads its history and joins its socket room; leaving it leaves
    // the room.
    DisposableEffect(conversationId) {
        chatViewModel.init(context)
        chatViewModel.loadMessages(conversationId)
        chatViewModel.startSocket(conversationId)
        // onDispose captures the id this effect ran with. So when the id changes from c1 to c2,
        // the room c1 is left before c2 is loaded and joined.
        onDispose { chatViewModel.stopSocket(conversationId) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {

        LazyColumn(modifier = Modifier.weight(1f)) {
            // Items have no key, so rows are tracked by position; a null content shows as an empty
            // line.
            items(messages) { message ->
                Text(
                    text = message.content ?: "",
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {

            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text("Mensaje") },
                modifier = Modifier.weight(1f)
            )

            Spacer(Modifier.width(8.dp))

            Button(
                onClick = {
                    if (text.isNotBlank()) {
                        // Blank input, such as three spaces, is ignored; otherwise the field
                        // clears right after the send starts, without waiting for its outcome.
                        chatViewModel.sendMessage(conversationId, text)
                        text = ""
                    }
                }
            ) {
                Text("Enviar")
            }
        }
    }
}
