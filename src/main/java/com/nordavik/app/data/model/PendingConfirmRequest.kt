/*
 * Carries a date and a list of PendingConfirmItem entries, both optional.
 */
package com.nordavik.app.data.model

data class PendingConfirmRequest(
    val date: String? = null,
    val items: List<PendingConfirmItem>? = null,
)
