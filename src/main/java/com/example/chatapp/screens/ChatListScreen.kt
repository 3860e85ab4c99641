/*
 * Shows the conversations the server returns: on first composition it fetches them through
 * ConversationRepository. It then lists each name as a row that opens that conversation's chat
 * route, with a Perfil button above. The list lives only in remembered state, so it is fetched
 * again each time the screen re-enters composition.
 */
package com.example.chatapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.chatapp.models.Conversation
import com.example.chatapp.repository.ConversationRepository

@Composable
fun ChatListScreen(navController: NavController) {

    val context = LocalContext.current
    var conversations by remember { mutableStateOf<List<Conversation>>(emptyList()) }

    // Runs once while the screen stays composed. A thrown exception and a null result both end as
    // an empty list, so a failed fetch shows only the heading and the button, never an error.
    LaunchedEffect(Unit) {
        conversations = try {
            ConversationRepository(context).getConversations()
        } catch (e: Exception) {
            null
        } ?: emptyList()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
    ) {

        Text(
            text = "Conversaciones",
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(Modifier.height(12.dp))

        Button(
            onClick = { navController.navigate("profile") },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Perfil")
        }

        Spacer(Modifier.height(12.dp))

        LazyColumn {
            // Keys are conversation ids, which must be unique because LazyColumn rejects a
            // repeated key; clicking the row for id c2 navigates to chat/c2.
            items(conversations, key = { it.id }) { conversation ->
                Text(
                    text = conversation.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { navController.navigate("chat/${conversation.id}") }
                        .padding(vertical = 16.dp)
                )
            }
        }
    }
}
