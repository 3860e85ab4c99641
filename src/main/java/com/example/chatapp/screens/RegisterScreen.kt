/*
 * First step of registration: the user types an email and asks the server for a code, and the
 * result shows below as a confirmation or an error. Each request runs in the screen's coroutine
 * scope, which is cancelled when the screen leaves composition.
 */
package com.example.chatapp.screens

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.chatapp.repository.AuthRepository
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen(navController: NavController) {

    var email by remember { mutableStateOf("") }
    // null before a request, then whether the server accepted it
    var codeSent by remember { mutableStateOf<Boolean?>(null) }

    val context = LocalContext.current
    val authRepository = remember { AuthRepository(context) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = "Crear cuenta",
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(Modifier.height(24.dp))

        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(24.dp))

        // Each click launches a separate request, and its answer overwrites codeSent when it
        // arrives.
        Button(
            onClick = {
                val requested = email
                scope.launch {
                    // requested holds the email at click time, so edits made while the request
                    // runs do not change what is sent; any exception, including a network failure,
                    // shows the error line.
                    codeSent = try {
                        authRepository.requestRegisterCode(requested)
                    } catch (e: Exception) {
                        false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Enviar código")
        }

        Spacer(Modifier.height(24.dp))

        // The previous result stays visible while a new request runs; e.g. the error from an empty
        // email is replaced by the confirmation once a later request succeeds.
        when (codeSent) {
            true -> Text(text = "Código enviado a $email")
            false -> Text(
                text = "Error al enviar el código",
                color = MaterialTheme.colorScheme.error
            )
            // Before any request, null shows nothing.
            null -> {}
        }
    }
}
