/*
 * Preview entry parsed by Gson; fullText maps from full_text and absent keys stay null.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

data class DailyReportPreviewItem(
    val date: String? = null,
    val row: Int? = null,
    val col: Int? = null,
    val text: String? = null,
    @SerializedName("full_text") val fullText: String? = null
)
