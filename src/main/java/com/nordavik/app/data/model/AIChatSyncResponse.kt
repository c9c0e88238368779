/*
 * Sync result with counts, a snake_case cutoff timestamp and the returned messages; any field may
 * be null.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

data class AIChatSyncResponse(
    val ok: Boolean? = null,
    val count: Int? = null,
    val added: Int? = null,
    @SerializedName("cutoff_ts") val cutoffTs: Long? = null,
    val messages: List<AIChatSyncMsg>? = null,
    val error: String? = null
)
