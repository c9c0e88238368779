/*
 * Holds a reprocess reply with optional counts, an async flag and status or error text.
 */
package com.nordavik.app.data.model

data class ReprocessResponse(
    val status: String? = null,
    val date: String? = null,
    val regenerated: Int? = null,
    val queued: Int? = null,
    val async: Boolean? = null,
    val message: String? = null,
    val error: String? = null,
)
