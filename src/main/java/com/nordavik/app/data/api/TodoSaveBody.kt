package com.nordavik.app.data.api

/**
 * Priority defaults to "medium"; every other field defaults to an empty string.
 */
data class TodoSaveBody(
    val date: String = "",
    val section: String = "",
    val title: String = "",
    val priority: String = "medium",
    val due_date: String = "",
    val remark: String = ""
)
