/*
 * Acknowledgement body with an optional status string and ok flag, both nullable.
 */
package com.nordavik.app.data.model

data class OkResponse(
    val status: String? = null,
    val ok: Boolean? = null,
)
