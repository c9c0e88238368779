/*
 * Models one work entry read from JSON by Gson; every field is nullable and defaults to null, so
 * absent keys leave fields null.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The list field details and the single string detail are separate fields; SerializedName maps
 * snake_case keys such as start_time and updated_at onto camelCase properties.
 */
data class WorkItem(
    val text: String? = null,
    val details: List<String>? = null,
    @SerializedName("detail") val detail: String? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null,
    val summary: String? = null,
    val source: String? = null,
    val flag: String? = null,
    val location: String? = null,
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("rev") val rev: Int? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("uploaded_by") val uploadedBy: String? = null,
    val type: String? = null,
)
