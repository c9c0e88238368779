package com.nordavik.app.data.api

/**
 * Every field defaults to null, so a caller sets only the fields it changes.
 */
data class TodoUpdateBody(
    val date: String? = null,
    val section: String? = null,
    val title: String? = null,
    val done: Int? = null,
    val priority: String? = null,
    val due_date: String? = null,
    val sort_order: Int? = null,
    val remark: String? = null
)
