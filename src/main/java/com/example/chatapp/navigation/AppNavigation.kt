/*
 * Builds the app's navigation graph and picks the first screen from whether a token is stored.
 * Each route name maps to one screen composable, and the chat route passes the conversation id
 * taken from its path.
 */
package com.example.chatapp.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.chatapp.screens.ChatListScreen
import com.example.chatapp.screens.ChatScreen
import com.example.chatapp.screens.LoginScreen
import com.example.chatapp.screens.ProfileScreen
import com.example.chatapp.screens.RegisterScreen
import com.example.chatapp.screens.StartScreen
import com.example.chatapp.utils.TokenManager

@Composable
fun AppNavigation() {
    val context = LocalContext.current
    val tokenManager = TokenManager(context)
    // Any non-null stored token opens the chat list first; without one, the start screen is shown.
    val startDestination = if (tokenManager.getToken() != null) "chatList" else "start"

    val navController = rememberNavController()
    // The builder lambda is remembered with navController as its key, so the same graph definition
    // is reused across recompositions until the controller changes.
    val navGraphBuilder = remember<NavGraphBuilder.() -> Unit>(navController) {
        {
            composable("start") { StartScreen(navController) }
            composable("register") { RegisterScreen(navController) }
            composable("login") { LoginScreen(navController) }
            composable("chatList") { ChatListScreen(navController) }
            composable("chat/{conversationId}") { navBackStackEntry ->
                val conversationId = navBackStackEntry.arguments?.getString("conversationId") ?: ""
                ChatScreen(navController, conversationId)
            }
            composable("profile") { ProfileScreen(navController) }
        }
    }
    NavHost(
        navController = navController,
        startDestination = startDestination,
        builder = navGraphBuilder
    )
}
