/*
 * Reply to a location update; every field is nullable and defaults to null.
 */
package com.nordavik.app.data.model

data class UpdateLocationResponse(
    val status: String? = null,
    val ok: Boolean? = null,
    val location: String? = null
)
