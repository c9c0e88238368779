package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

// ============================================================
// Sync
// ============================================================
data class SyncDayRequest(
        val device: String = "android",
        @SerializedName("base_rev") val baseRev: Int = 0,
        val upserts: List<SyncUpsert> = emptyList(),
        val deletes: List<SyncDelete> = emptyList()
)
