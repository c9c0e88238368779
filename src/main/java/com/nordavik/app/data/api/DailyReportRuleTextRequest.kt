/*
 * Request for a month's report rule text; name has a fixed default, and docId serializes as
 * doc_id.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

data class DailyReportRuleTextRequest(
    val year: Int,
    val month: Int,
    val name: String = "张三",
    val url: String? = null,
    val token: String? = null,
    @SerializedName("doc_id") val docId: String? = null
)
