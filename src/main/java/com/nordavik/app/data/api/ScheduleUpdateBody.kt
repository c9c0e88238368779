/*
 * Holds a schedule entry update; every field defaults to null, so callers fill only what they
 * change.
 */
package com.nordavik.app.data.api

/**
 * Snake_case property names carry the wire keys as written.
 */
data class ScheduleUpdateBody(
    val date: String? = null,
    val end_date: String? = null,
    val section: String? = null,
    val title: String? = null,
    val start_time: String? = null,
    val end_time: String? = null,
    val location: String? = null,
    val reminder_min: Int? = null,
    val notes: String? = null,
    val status: String? = null
)
