/*
 * Holds an optional status and a map of integer counts, both nullable.
 */
package com.nordavik.app.data.model

data class PendingAllResponse(
    val status: String? = null,
    val counts: Map<String, Int>? = null,
)
