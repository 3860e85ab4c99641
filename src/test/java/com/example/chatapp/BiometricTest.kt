/*
 * Covers biometric login end to end under Robolectric. The first test enables it from the profile,
 * then signs the server's challenge through a simulated prompt; the second checks the toast shown
 * when it was never enabled. The in-memory keystore provider replaces AndroidKeyStore, and the
 * prompt's success is fired by hand with the prompt's own Signature.
 */
package com.example.chatapp

import android.content.Context
import android.hardware.biometrics.BiometricPrompt.AuthenticationCallback
import android.hardware.biometrics.BiometricPrompt.AuthenticationResult
import android.hardware.biometrics.BiometricPrompt.CryptoObject
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.chatapp.utils.TokenManager
import android.os.Looper
import java.security.Security
import java.time.Duration
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.keystore.AndroidKeyStoreStub

class BiometricTest : AppTest() {

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun enablesBiometricsInProfileThenLogsInWithThem() {
        // Registers the provider so CryptoHelper's AndroidKeyStore lookups resolve; adding a
        // provider with the same name again has no effect.
        Security.addProvider(AndroidKeyStoreStub())
        logIn("eva@example.com", "eva123")
        waitFor("Perfil")
        click("Perfil")
        waitFor("Código: EVA-003")
        compose.onNodeWithText("eva@example.com").assertExists()
        click("Activar biometría")
        // Idles the main looper on each poll so posted work runs, until the flag is saved.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); TokenManager(context).isBiometricEnabled() }
        assertTrue(StubServer.call("auth/biometric/challenge?email=eva@example.com").startsWith("200"))

        // Logged out with the email kept: LoginScreen signs the server's challenge through the prompt.
        context.getSharedPreferences("chatapp_prefs", Context.MODE_PRIVATE).edit().remove("token").commit()
        // The token is removed but the email and flag are kept, so the app opens at the start
        // screen.
        val scenario = launch()
        click("Iniciar sesión")
        click("Login con biometría")
        // The prompt is shown after a short delay on the looper's clock.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ShadowBiometricPrompt.getCurrentPrompt() != null
        }
        // Takes the CryptoObject the prompt was given and reports success with its Signature, as a
        // real fingerprint match would.
        scenario.onActivity { activity ->
            val crypto: BiometricPrompt.CryptoObject =
                ReflectionHelpers.callInstanceMethod(ViewModelProvider(activity)[BiometricViewModel::class.java], "getCryptoObject")
            val session = ReflectionHelpers.getStaticField<Any>(ShadowBiometricPrompt::class.java, "currentAuthenticateSession")
            ReflectionHelpers.getField<AuthenticationCallback>(session, "callback")
                .onAuthenticationSucceeded(AuthenticationResult(CryptoObject(crypto.signature!!), 2))
        }
        waitFor("Conversaciones")
        waitFor("Equipo")
    }

    @Test
    fun biometricLoginWithoutFlagShowsToast() {
        // Robolectric gives each test fresh preferences, so the flag is false here.
        launch()
        click("Iniciar sesión")
        click("Login con biometría")
        assertEquals("Biometría no activada", ShadowToast.getTextOfLatestToast())
    }
}
