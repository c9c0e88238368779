package com.nordavik.app.data.api

// ============================================================
// Sync status
// ============================================================
data class SyncStatusResponse(
        val ok: Boolean? = null,
        val last_sync_at: String? = null,
        val next_sync_at: String? = null,
        val interval_minutes: Int? = null,
        val caldav_last_sync_at: String? = null,
        val error: String? = null
)
