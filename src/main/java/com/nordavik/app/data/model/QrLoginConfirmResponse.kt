/*
 * Holds a single non-null ticket string to send as a request body.
 */
package com.nordavik.app.data.model

/**
 * Holds a reply whose status, message and error strings are each optional.
 */
data class QrLoginConfirmResponse(
    val status: String? = null,
    val message: String? = null,
    val error: String? = null,
)
