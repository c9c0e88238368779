/*
 * Parses a day digest reply in which ok and error report the outcome, while summary, tomorrow and
 * generatedAt carry text and any absent key stays null.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

data class DayDigestResponse(
    val ok: Boolean? = null,
    val date: String? = null,
    val cached: Boolean? = null,
    val summary: String? = null,
    val tomorrow: String? = null,
    @SerializedName("generated_at") val generatedAt: String? = null,
    val error: String? = null
)
