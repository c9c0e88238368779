/*
 * Token report request; type defaults to "kingsoft" unless a caller passes another.
 */
package com.nordavik.app.data.api

data class ReportTokenRequest(
    val token: String,
    val type: String = "kingsoft"
)
