/*
 * Schedule save body of string fields plus an integer reminder_min; all default to empty or zero.
 */
package com.nordavik.app.data.api

data class ScheduleSaveBody(
    val date: String = "",
    val end_date: String = "",
    val section: String = "",
    val title: String = "",
    val start_time: String = "",
    val end_time: String = "",
    val location: String = "",
    val reminder_min: Int = 0,
    val notes: String = ""
)
