/*
 * Renders the login form and runs two sign-in paths that both end in the view model's loginState:
 * a password login, and a biometric login in which a server challenge is signed through the
 * biometric prompt. The value "ERROR" shows a message. Any other non-null value is treated as a
 * token: it is stored, decoded for its userId, used to set the session and open the socket, and
 * then the screen navigates to the chat list. The biometric path needs a saved email and the
 * enabled flag from TokenManager before it asks for a challenge.
 */
package com.example.chatapp.screens

import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.example.chatapp.utils.BiometricHelper
import com.example.chatapp.utils.CryptoHelper
import com.example.chatapp.utils.SocketManager
import com.example.chatapp.utils.TokenManager
import com.example.chatapp.utils.UserSession
import com.example.chatapp.viewmodel.LoginViewModel
import org.json.JSONObject

@Composable
fun LoginScreen(navController: NavController) {

    // Field text survives recomposition through remember but is not saved across configuration
    // changes.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    val context = LocalContext.current
    // BiometricPrompt needs a FragmentActivity, so any other host activity throws
    // ClassCastException here.
    val activity = context as FragmentActivity

    // Remembered so the same view model and its loginState outlive recomposition instead of being
    // rebuilt each time.
    val loginViewModel = remember { LoginViewModel(context) }
    val tokenManager = TokenManager(context)

    // Null until a login attempt reports, and the branch at the end of the column reacts to each
    // new value.
    val loginState by loginViewModel.loginState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = "Chat App",
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(Modifier.height(24.dp))

        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Contraseña") },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(24.dp))

        Button(
            onClick = { loginViewModel.login(email, password) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Iniciar sesión")
        }

        // The biometric button appears only when BiometricHelper reports support for this context.
        if (BiometricHelper.isBiometricAvailable(context)) {

            Spacer(Modifier.height(12.dp))

            // The click handler is rebuilt only when one of the listed keys changes.
            val biometricClick = remember(tokenManager, context, loginViewModel, activity) {
                fun() {

                    val emailSaved = tokenManager.getEmail()
                    val biometricEnabled = tokenManager.isBiometricEnabled()

                    Log.d("BIOMETRIA_DEBUG", "EMAIL SAVED: $emailSaved")
                    Log.d("BIOMETRIA_DEBUG", "LOGIN READ: $biometricEnabled")

                    // The challenge is requested for the saved email, so both it and the enabled
                    // flag are required; otherwise a toast is shown and no prompt opens.
                    if (!biometricEnabled || emailSaved.isNullOrBlank()) {
                        Toast.makeText(context, "Biometría no activada", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Prompt callbacks are delivered on the main thread, where the toasts and view
                    // model calls in them run.
                    val executor = ContextCompat.getMainExecutor(context)

                    // Pedir challenge y firmarlo con la clave biométrica
                    loginViewModel.getChallenge(emailSaved) { challenge ->

                        val signature = CryptoHelper.getSignature()

                        // The Signature obtained above goes into authenticate as a CryptoObject
                        // and comes back in the result on success, where it does the signing.
                        val biometricPrompt = BiometricPrompt(
                            activity,
                            executor,
                            object : BiometricPrompt.AuthenticationCallback() {

                                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {

                                    // If the result carries no signature, nothing follows: no
                                    // toast and no login call.
                                    val cryptoSignature = result.cryptoObject?.signature

                                    cryptoSignature?.let {

                                        try {
                                            // The signature covers the UTF-8 bytes of the
                                            // challenge string exactly as received.
                                            val challengeBytes = challenge.toByteArray(Charsets.UTF_8)

                                            it.update(challengeBytes)

                                            val signed = it.sign()
                                            // NO_WRAP keeps the Base64 text on one line, without
                                            // the newlines the default flags insert every 76
                                            // characters.
                                            val signedString = Base64.encodeToString(signed, Base64.NO_WRAP)

                                            Log.d("BIOMETRIA_DEBUG", "FIRMA CON CHALLENGE OK")

                                            // The screen sees the outcome only through loginState,
                                            // the same path the password button uses.
                                            loginViewModel.biometricLogin(
                                                emailSaved,
                                                signedString,
                                                "android_device"
                                            )

                                        } catch (e: Exception) {
                                            Log.e("BIOMETRIA_DEBUG", "ERROR FIRMA", e)
                                            Toast.makeText(context, "Error en biometría", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            }
                        )

                        // A negative button text is required when device credentials are not
                        // allowed as a fallback.
                        val promptInfo = BiometricPrompt.PromptInfo.Builder()
                            .setTitle("Login biométrico")
                            .setSubtitle("Usa tu huella o rostro")
                            .setNegativeButtonText("Cancelar")
                            .build()

                        biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(signature))
                    }
                }
            }

            Button(
                onClick = biometricClick,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Login con biometría")
            }
        }

        Spacer(Modifier.height(24.dp))

        loginState?.let {

            // "ERROR" marks a failure, and every other string reaching this branch is handled as a
            // token.
            if (it == "ERROR") {

                Text(
                    text = "Error al iniciar sesión",
                    color = MaterialTheme.colorScheme.error
                )

            } else {

                // Keyed on the token, so saving, session setup and navigation run once per
                // distinct token rather than on every recomposition.
                LaunchedEffect(it) {

                    tokenManager.saveToken(it)

                    // After a biometric login the email field can be empty, so the saved email is
                    // kept rather than overwritten with a blank.
                    if (email.isNotBlank()) {
                        tokenManager.saveEmail(email)
                    }

                    // The token is split on dots and the second part is its payload. For "h.p.s"
                    // that is "p", which is decoded as URL-safe Base64 into JSON holding userId.
                    val payload = it.split(".")[1]
                    val decoded = String(Base64.decode(payload, Base64.URL_SAFE))
                    val userId = JSONObject(decoded).getString("userId")

                    // The session id is set before the socket connects with that same id.
                    UserSession.setUserId(userId)
                    SocketManager.connect(userId)

                    // Popping up to and including login removes this screen from the back stack,
                    // so Back from the chat list does not return here.
                    navController.navigate("chatList") {
                        popUpTo("login") { inclusive = true }
                    }
                }

                Text(text = "Login exitoso")
            }
        }
    }
}
