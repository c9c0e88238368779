/*
 * Holds one record keyed by uuid; every other field has a default, so the uuid alone is enough to
 * build one.
 */
package com.nordavik.app.data.api

data class SyncUpsert(
    val uuid: String,
    val type: String = "company",
    val rev: Int = 0,
    val text: String = "",
    val summary: String = "",
    val detail: String = "",
    val source: String = "manual",
    val location: String = ""
)
