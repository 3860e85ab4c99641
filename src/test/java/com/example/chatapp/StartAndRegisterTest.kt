/*
 * Checks the starting route with and without a stored token, and the registration code request.
 */
package com.example.chatapp

import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.example.chatapp.utils.TokenManager
import org.junit.Assert.assertTrue
import org.junit.Test

class StartAndRegisterTest : AppTest() {

    @Test
    fun opensStartScreenWithoutTokenAndChatListWithOne() {
        val scenario = launch()
        compose.onNodeWithText("Registrarse").assertExists()
        // Closed so the next launch starts afresh and reads the saved token.
        scenario.close()

        TokenManager(ApplicationProvider.getApplicationContext()).saveToken(StubServer.token("ana@example.com", "ana123"))
        launch()
        waitFor("Ana y Luis")
    }

    @Test
    fun requestsRegistrationCodeOrShowsError() {
        launch()
        click("Registrarse")
        // An empty email gets the error line.
        click("Enviar código")
        waitFor("Error al enviar el código")

        type("Email", "nueva@example.com")
        click("Enviar código")
        waitFor("Código enviado a nueva@example.com")
        // The stub server logs the six-digit code it issued.
        assertTrue(StubServer.log.readText().contains(Regex("register code for nueva@example.com: \\d{6}")))
    }
}
