/*
 * Holds a request body of one date's email counts and subject titles. Gson writes each annotated
 * property under its snake_case key.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * connOk is sent as an Int that defaults to 1. The list fields default to empty, not null.
 */
data class EmailStatsRequest(
    val date: String,
    val new: Int,
    val read: Int,
    val sent: Int,
    @SerializedName("inbox_count") val inboxCount: Int = 0,
    val titles: List<String> = emptyList(),
    @SerializedName("read_titles") val readTitles: List<String> = emptyList(),
    @SerializedName("sent_titles") val sentTitles: List<String> = emptyList(),
    @SerializedName("conn_ok") val connOk: Int = 1,
    @SerializedName("imported_mails") val importedMails: List<Map<String, Any>> = emptyList()
)
