package com.nordavik.app.data.model

/** Body of login and register; register may carry a nickname. */
data class LoginRequest(
    val username: String,
    val password: String,
    val nickname: String? = null
)
