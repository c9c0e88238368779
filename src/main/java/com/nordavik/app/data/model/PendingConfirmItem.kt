/*
 * One pending entry with its id, selection flag and type, all nullable.
 */
package com.nordavik.app.data.model

data class PendingConfirmItem(
    val id: String? = null,
    val selected: Boolean? = null,
    val type: String? = null,
)
