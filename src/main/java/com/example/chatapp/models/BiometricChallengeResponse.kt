/*
 * Server answer carrying the biometric challenge; null when the JSON lacks it.
 */
package com.example.chatapp.models

data class BiometricChallengeResponse(
    val challenge: String?
)
