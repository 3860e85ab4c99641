/*
 * Checks the conversation list and one chat against the stub server, with a second user acting
 * over HTTP alongside the app.
 */
package com.example.chatapp

import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatTest : AppTest() {

    @Test
    fun listsOnlyOwnConversations() {
        logIn("ana@example.com", "ana123")
        waitFor("Equipo")
        compose.onNodeWithText("Ana y Luis").assertExists()
        compose.onNodeWithText("Luis y Eva").assertDoesNotExist()
    }

    @Test
    fun chatShowsHistorySendsAndReceivesLive() {
        val luis = StubServer.token("luis@example.com", "luis123")
        // Luis posts straight to c2 over HTTP, outside the app.
        val send = { text: String -> StubServer.call("messages", """{"conversationId":"c2","content":"$text"}""", luis) }
        send("primero")
        send("segundo")

        logIn("ana@example.com", "ana123")
        waitFor("Equipo")
        click("Equipo")
        waitFor("segundo")
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // History is shown oldest first.
        assertTrue(top("primero") < top("segundo"))

        type("Mensaje", "hola Luis")
        click("Enviar")
        waitFor("hola Luis")
        // The server, read with Luis's token, has stored the sent message.
        compose.waitUntil(10_000) { "hola Luis" in StubServer.call("messages/c2", token = luis) }

        // This message arrives live over the socket, without a reload, and earlier lines remain.
        send("en vivo")
        waitFor("en vivo")
        compose.onNodeWithText("hola Luis").assertExists()
    }
}
