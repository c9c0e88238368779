/*
 * Describes one schedule entry read through Gson, where SerializedName maps snake_case keys such
 * as end_date onto camelCase properties.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Id defaults to 0 and every other field defaults to null, while sort_order keeps its snake_case
 * name and so needs no annotation.
 */
data class ScheduleEvent(
    val id: Int = 0,
    val date: String? = null,
    @SerializedName("end_date") val endDate: String? = null,
    val section: String? = null,
    val title: String? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null,
    val location: String? = null,
    @SerializedName("reminder_min") val reminderMin: Int? = null,
    val notes: String? = null,
    val sort_order: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    val status: String? = null,
)
