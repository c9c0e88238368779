package com.nordavik.app.data.api

/** Body of the password reset calls: the code and the new password are sent only where the step needs them. */
data class PasswordResetRequest(
    val username: String,
    val code: String? = null,
    val new_password: String? = null,
)
