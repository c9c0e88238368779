/*
 * Preview reply; each field has a default, so a key missing from the JSON keeps that default.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

data class MediaPreviewResponse(
    val status: String = "",
    @SerializedName("parsed_items")
    val parsedItems: List<Map<String, String>> = emptyList(),
    // 是否已重新解析。
    val reparsed: Boolean = false,
    val error: String? = null,
)
