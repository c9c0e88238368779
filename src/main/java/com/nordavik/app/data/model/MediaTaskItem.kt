/*
 * Holds one media task as Gson decodes it, with snake_case JSON keys mapped onto camelCase
 * properties through SerializedName.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep these defaults.
 */
data class MediaTaskItem(
    val id: String? = null,
    @SerializedName("media_path")
    val mediaPath: String = "",
    @SerializedName("media_paths")
    val mediaPaths: List<String>? = null,
    @SerializedName("images")
    val images: List<String>? = null,
    @SerializedName("image_count")
    val imageCount: Int? = null,
    val mode: String? = null,
    @SerializedName("recognized_text")
    val recognizedText: String = "",
    val status: String = "preview",
    val ts: Long = 0L,
    @SerializedName("parsed_items")
    val parsedItems: List<Map<String, String>> = emptyList(),
    @SerializedName("preview_status")
    val previewStatus: String = "unknown",
    val date: String = "",
    @SerializedName("target_section")
    val targetSection: String? = null,
)
