/*
 * Carries the outcome of an image record request: status, recognized text, media paths, task ids,
 * parsed items, and the added company and personal entries with their totals.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson's SerializedName maps snake_case keys, so the JSON key parsed_items fills parsed_preview;
 * non-null fields default to empty strings, empty lists or zero.
 */
data class ImageRecordResponse(
    val status: String = "",
    val date: String = "",
    val mode: String? = null,
    val recognized_text: String = "",
    val media_path: String = "",
    @SerializedName("media_paths") val mediaPaths: List<String>? = null,
    @SerializedName("task_ids") val taskIds: List<String>? = null,
    @SerializedName("image_count") val imageCount: Int? = null,
    @SerializedName("parsed_items") val parsed_preview: List<Map<String, String>> = emptyList(),
    val added_company: List<Map<String, Any>> = emptyList(),
    val added_personal: List<Map<String, Any>> = emptyList(),
    val total_company: Int = 0,
    val total_personal: Int = 0,
    val error: String? = null,
)
