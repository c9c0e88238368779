/*
 * Carries the server's reply to a day sync: the new base revision, changed records as loose
 * key-value maps, deleted identifiers and conflicts.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so an instance built without arguments holds empty lists and revision
 * zero.
 */
data class SyncDayResponse(
        val status: String? = null,
        @SerializedName("base_rev") val baseRev: Int = 0,
        @SerializedName("server_changes") val serverChanges: List<Map<String, Any>> = emptyList(),
        @SerializedName("server_deletes") val serverDeletes: List<String> = emptyList(),
        @SerializedName("conflicts") val conflicts: List<Map<String, Any>> = emptyList()
)
