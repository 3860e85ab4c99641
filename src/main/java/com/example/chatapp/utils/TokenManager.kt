/*
 * Thin wrapper over one private SharedPreferences file; each new instance reads the same stored
 * values.
 */
package com.example.chatapp.utils

import android.content.Context

/**
 * Keeps the session token, the last email and the biometric flag in SharedPreferences.
 */
class TokenManager(context: Context) {

    private val prefs = context.getSharedPreferences("chatapp_prefs", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString("token", null)

    /**
     * apply updates memory at once and writes the file in the background, so a later getToken
     * already sees the value.
     */
    fun saveToken(token: String) = prefs.edit().putString("token", token).apply()

    fun getEmail(): String? = prefs.getString("email", null)

    fun saveEmail(email: String) = prefs.edit().putString("email", email).apply()

    fun isBiometricEnabled(): Boolean = prefs.getBoolean("biometric_enabled", false)

    fun setBiometricEnabled(enabled: Boolean) = prefs.edit().putBoolean("biometric_enabled", enabled).apply()
}
