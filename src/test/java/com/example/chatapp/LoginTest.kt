/*
 * Password login through the form: success stores the session and opens the list, while a wrong
 * password keeps the form.
 */
package com.example.chatapp

import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.example.chatapp.utils.TokenManager
import com.example.chatapp.utils.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LoginTest : AppTest() {

    private val tokenManager get() = TokenManager(ApplicationProvider.getApplicationContext())

    @Test
    fun passwordLoginStoresSessionAndOpensChatList() {
        logIn("luis@example.com", "luis123")
        waitFor("Conversaciones")
        assertEquals("luis@example.com", tokenManager.getEmail())
        // The user id is taken from the token at login; Luis is u2 in the stub seed.
        assertEquals("u2", UserSession.userId)
        waitFor("Luis y Eva")
    }

    @Test
    fun wrongPasswordShowsErrorAndStaysOnForm() {
        logIn("luis@example.com", "mala")
        waitFor("Error al iniciar sesión")
        compose.onNodeWithText("Contraseña").assertExists()
        // No token is stored on failure.
        assertNull(tokenManager.getToken())
    }
}
