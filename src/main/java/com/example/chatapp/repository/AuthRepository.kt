/*
 * Wraps the authentication calls of a Retrofit service built from the given Context as suspend
 * functions. Login, biometric challenge, biometric login and key registration return the raw
 * Response, so callers inspect status and body themselves. Only the registration-code request
 * reduces the result to a flag.
 */
package com.example.chatapp.repository

import android.content.Context

import com.example.chatapp.api.RetrofitClient
import com.example.chatapp.models.BiometricChallengeResponse
import com.example.chatapp.models.LoginRequest
import com.example.chatapp.models.LoginResponse

import retrofit2.Response

class AuthRepository(context: Context) {
    private val service = RetrofitClient.create(context)

    suspend fun login(email: String, password: String) =
        service.login(LoginRequest(email, password))

    /**
     * True only for a 2xx status; the body and any error details are discarded.
     */
    suspend fun requestRegisterCode(email: String): Boolean {
        val response = service.requestRegisterCode(mapOf("email" to email))
        return response.isSuccessful
    }

    /**
     * Email, signature and credential id go to the service together in one string map.
     */
    suspend fun biometricLogin(email: String, signature: String, credentialId: String): Response<LoginResponse> {
        return service.biometricLogin(
            mapOf(
                "email" to email,
                "signature" to signature,
                "credentialId" to credentialId
            )
        )
    }

    suspend fun getChallenge(email: String): Response<BiometricChallengeResponse> {
        return service.getChallenge(email)
    }
    /**
     * The Response is typed as Any, so callers get the body uncast.
     */
    suspend fun registerBiometric(publicKey: String, credentialId: String): Response<Any> {
        return service.registerBiometric(
            mapOf(
                "publicKey" to publicKey,
                "credentialId" to credentialId
            )
        )
    }
}
