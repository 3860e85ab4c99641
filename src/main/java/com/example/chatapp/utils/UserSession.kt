package com.example.chatapp.utils

/**
 * The logged-in user's id, read from the token's payload at login.
 */
object UserSession {

    /**
     * Held only in memory, so it is null again after the process restarts.
     */
    var userId: String? = null
        private set

    fun setUserId(id: String) {
        userId = id
    }
}
