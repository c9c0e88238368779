/*
 * Response data for feedback; every field is nullable and defaults to null.
 */
package com.nordavik.app.data.api

data class FeedbackResponse(
    val ok: Boolean? = null,
    val status: String? = null,
    val id: Long? = null,
    val error: String? = null,
)
