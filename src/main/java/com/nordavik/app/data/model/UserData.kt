/*
 * User record whose fields are all nullable but have no defaults, so callers must pass each one.
 */
package com.nordavik.app.data.model

data class UserData(
    val id: String?,
    val username: String?,
    val nickname: String?,
    val display_name: String?,
    val is_admin: Boolean?
)
