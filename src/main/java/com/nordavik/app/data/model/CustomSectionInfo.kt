/*
 * Carries one custom section's display settings as read by Gson, with the JSON key title_re mapped
 * onto titleRe.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null.
 */
data class CustomSectionInfo(
    val key: String? = null,
    val label: String? = null,
    val show_in_panel: Boolean? = null,
    val style: String? = null,
    val emoji: String? = null,
    val color: String? = null,
    val type: String? = null,
    @SerializedName("title_re") val titleRe: String? = null
)
