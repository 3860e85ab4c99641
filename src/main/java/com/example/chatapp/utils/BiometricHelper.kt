/*
 * True only when canAuthenticate reports success for strong biometrics; no hardware, none
 * enrolled, or any other status gives false.
 */
package com.example.chatapp.utils

import android.content.Context
import androidx.biometric.BiometricManager

object BiometricHelper {

    fun isBiometricAvailable(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
            BiometricManager.BIOMETRIC_SUCCESS
}
