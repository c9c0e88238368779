/*
 * Holds a user's storage use and quota in both bytes and megabytes, plus ok and error; each field
 * defaults to null.
 */
package com.nordavik.app.data.api

data class UserQuotaResponse(
    val ok: Boolean? = null,
    val username: String? = null,
    val used_bytes: Long? = null,
    val quota_bytes: Long? = null,
    val quota_mb: Int? = null,
    val used_mb: Double? = null,
    val error: String? = null
)
