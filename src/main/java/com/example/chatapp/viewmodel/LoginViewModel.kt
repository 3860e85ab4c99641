/*
 * Runs login calls through AuthRepository in viewModelScope and reports the outcome in one
 * StateFlow. That flow holds null before any attempt, the token on success, or the literal ERROR
 * on any failure. Password and biometric login share this handling. getChallenge and
 * registerBiometric pass their results to callbacks instead: getChallenge writes the state only on
 * failure, and registerBiometric never writes it.
 */
package com.example.chatapp.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.chatapp.repository.AuthRepository
import com.example.chatapp.utils.CryptoHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(context : Context) : ViewModel() {
    private val repository = AuthRepository(context)

    /**
     * Observers must compare against ERROR, because a token and the failure marker share the same
     * String type.
     */
    private val _loginState = MutableStateFlow<String?>(null)
    val loginState: StateFlow<String?> = _loginState

    fun login(email: String, password: String) {
        viewModelScope.launch {
            try {
                val response = repository.login(email, password)

                // A non-2xx reply, a body without a token and any thrown exception all end in the
                // same ERROR value.
                if (!response.isSuccessful) {
                    _loginState.value = "ERROR"
                    return@launch
                }

                val token = response.body()?.token

                if (token != null) {
                    _loginState.value = token
                } else {
                    _loginState.value = "ERROR"
                }

            } catch (e: Exception) {
                _loginState.value = "ERROR"
            }
        }
    }

    fun biometricLogin(email: String, signature: String,credentialId: String) {
        viewModelScope.launch {
            try {
                val response = repository.biometricLogin(email, signature,credentialId)

                if (!response.isSuccessful) {
                    // Only this login path logs the HTTP status before reporting failure.
                    Log.e("BIOMETRIA_DEBUG", "LOGIN FAIL: ${response.code()}")
                    _loginState.value = "ERROR"
                    return@launch
                }

                val token = response.body()?.token
                if (token != null) {
                    _loginState.value = token
                } else {
                    _loginState.value = "ERROR"
                }

            } catch (e: Exception) {
                Log.e("BIOMETRIA_DEBUG", "LOGIN EXCEPTION", e)
                _loginState.value = "ERROR"
            }
        }
    }


    fun getChallenge(email: String, onSuccess: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = repository.getChallenge(email)
                if (response.isSuccessful) {
                    // onSuccess gets the challenge only when the reply carries one; a missing body
                    // or challenge sets ERROR instead.
                    response.body()?.challenge?.let(onSuccess)
                        ?: run { _loginState.value = "ERROR" }
                } else {
                    _loginState.value = "ERROR"
                }
            } catch (e: Exception) {
                _loginState.value = "ERROR"
            }
        }
    }

    fun registerBiometric(onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                // The key pair must exist before publicKey is read on the next line.
                CryptoHelper.generateKeyPair()

                val publicKey = CryptoHelper.publicKey

                // onSuccess runs only for a successful reply; failures and exceptions leave
                // loginState untouched.
                if (repository.registerBiometric(publicKey, "android_device").isSuccessful) onSuccess()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
