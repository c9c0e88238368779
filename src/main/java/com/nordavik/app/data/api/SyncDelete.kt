/*
 * Identifies one record to delete in a sync by uuid, type and revision.
 */
package com.nordavik.app.data.api

data class SyncDelete(
        val uuid: String,
        val type: String = "company",
        val rev: Int = 0
)
