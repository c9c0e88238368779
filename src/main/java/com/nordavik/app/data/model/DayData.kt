/*
 * Holds one day's data as Gson parses it: WorkItem lists for the fixed sections, extra lists in
 * customData keyed by string, descriptions and display settings for those sections, plus location
 * history and calendar source settings.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON stays null;
 * email is typed Any, so Gson fills it with whatever JSON shape arrives, such as a map, list or
 * string.
 */
data class DayData(
    val items: List<WorkItem>? = null,
    val company: List<WorkItem>? = null,
    val personal: List<WorkItem>? = null,
    val chat: List<WorkItem>? = null,
    val location: String? = null,
    @SerializedName("location_history") val locationHistory: List<String>? = null,
    val email: Any? = null,
    val mtime: Double? = null,
    @SerializedName("custom_data") val customData: Map<String, List<WorkItem>>? = null,
    @SerializedName("custom_section_info") val customSectionInfo: List<CustomSectionInfo>? = null,
    @SerializedName("section_display") val sectionDisplay: Map<String, SectionConfig>? = null,
    @SerializedName("calendar_sources") val calendarSources: Map<String, CalendarSource>? = null,
    @SerializedName("calendar_sources_enabled") val calendarSourcesEnabled: Boolean? = null
)
