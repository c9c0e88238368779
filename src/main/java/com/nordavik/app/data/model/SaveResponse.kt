/*
 * Holds a save reply made of an optional ok flag, status and error.
 */
package com.nordavik.app.data.model

data class SaveResponse(
    val ok: Boolean? = null,
    val status: String? = null,
    val error: String? = null,
)
