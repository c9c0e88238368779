/*
 * Holds a login reply: ok flag, token, UserData and error, all nullable.
 */
package com.nordavik.app.data.model

data class LoginResponse(
    val ok: Boolean?,
    val token: String?,
    val user: UserData?,
    val error: String?
)
