/*
 * App settings: per-section display configs keyed by string, custom sections, theme and link
 * fields.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds snake_case JSON keys to these camelCase properties; absent keys stay null.
 */
data class SettingsResponse(
    @SerializedName("section_display")
    val sectionDisplay: Map<String, SectionConfig>? = null,
    @SerializedName("custom_sections")
    val customSections: List<CustomSectionInfo>? = null,
    val theme: String? = null,
    @SerializedName("theme_label")
    val themeLabel: String? = null,
    @SerializedName("external_url")
    val externalUrl: String? = null,
    val registration: String? = null,
    @SerializedName("daily_report_url")
    val dailyReportUrl: String? = null,
)
