/*
 * Holds the server's reply listing daily report documents, with an ok/error pair plus masked
 * tokens and presence flags for two document services.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so keys missing from the JSON stay null; snake_case
 * keys map through SerializedName.
 */
data class DailyReportDocsResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val docs: List<DailyReportDoc>? = null,
    @SerializedName("kdocs_token_masked") val kdocsTokenMasked: String? = null,
    @SerializedName("has_kdocs_token") val hasKdocsToken: Boolean? = null,
    @SerializedName("tdocs_token_masked") val tdocsTokenMasked: String? = null,
    @SerializedName("has_tdocs_token") val hasTdocsToken: Boolean? = null,
)
