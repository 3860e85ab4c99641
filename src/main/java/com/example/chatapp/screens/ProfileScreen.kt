/*
 * Shows the current user's name, email and public code, fetched through UserRepository on entry,
 * and offers a button that registers biometric login. Nothing about the user is shown until the
 * fetch returns. A failed fetch leaves user null, so only the heading and the button appear.
 */
package com.example.chatapp.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.example.chatapp.models.User
import com.example.chatapp.repository.UserRepository
import com.example.chatapp.utils.TokenManager
import com.example.chatapp.viewmodel.LoginViewModel

@Composable
fun ProfileScreen(navController: NavController) {

    val context = LocalContext.current
    val tokenManager = remember { TokenManager(context) }
    // LoginViewModel is remembered with the screen's context and lives only as long as this
    // composition.
    val loginViewModel = remember { LoginViewModel(context) }
    var user by remember { mutableStateOf<User?>(null) }

    LaunchedEffect(Unit) {
        user = try {
            UserRepository(context).getMe()
        } catch (e: Exception) {
            null
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
    ) {

        Text(
            text = "Perfil",
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(Modifier.height(24.dp))

        user?.let {
            Text(text = it.name)
            Text(text = it.email)
            // public_code is shown with a prefix, e.g. Código: EVA-003.
            Text(text = "Código: ${it.public_code}")
        }

        Spacer(Modifier.height(24.dp))

        // The local biometric flag is set only if registerBiometric invokes the given lambda; the
        // button changes nothing else on screen.
        Button(
            onClick = {
                loginViewModel.registerBiometric { tokenManager.setBiometricEnabled(true) }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Activar biometría")
        }
    }
}
