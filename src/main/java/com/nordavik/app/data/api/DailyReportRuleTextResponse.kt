/*
 * Reply with the report rule text or an error; fields are nullable, and rule_text and
 * content_start map to camelCase.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

data class DailyReportRuleTextResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    @SerializedName("rule_text") val ruleText: String? = null,
    val sheet: String? = null,
    val direction: String? = null,
    @SerializedName("content_start") val contentStart: String? = null
)
