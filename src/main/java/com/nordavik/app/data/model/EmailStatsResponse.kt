/*
 * Holds a reply about email statistics. Counts and titles sit beside async, started and fetching
 * status fields and message and error strings, all nullable.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the JSON key new onto newCount.
 */
data class EmailStatsResponse(
    @SerializedName("new") val newCount: Int? = null,
    val read: Int? = null,
    val sent: Int? = null,
    @SerializedName("inbox_count") val inboxCount: Int? = null,
    val total: Int? = null,
    val titles: List<String>? = null,
    val date: String? = null,
    val async: Boolean? = null,
    val started: Boolean? = null,
    val fetching: Boolean? = null,
    val message: String? = null,
    val error: String? = null
)
