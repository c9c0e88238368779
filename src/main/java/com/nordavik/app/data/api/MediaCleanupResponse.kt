/*
 * Result of a media cleanup call; every field defaults to null, so keys missing from the response
 * stay null.
 */
package com.nordavik.app.data.api

data class MediaCleanupResponse(
    val ok: Boolean? = null,
    val user: String? = null,
    val target: String? = null,
    val matched: Int? = null,
    val deleted: Int? = null,
    val freed_bytes: Long? = null,
    val freed_kb: Long? = null,
    val used_bytes: Long? = null,
    val error: String? = null,
)
