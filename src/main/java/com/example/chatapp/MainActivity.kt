/*
 * Hosts the whole Compose UI: onCreate sets MaterialTheme content with AppNavigation as its root,
 * so every screen is composed inside this one activity.
 */
package com.example.chatapp

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.fragment.app.FragmentActivity
import com.example.chatapp.navigation.AppNavigation

/**
 * The app's start; a FragmentActivity because LoginScreen hosts a BiometricPrompt.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                AppNavigation()
            }
        }
    }
}
