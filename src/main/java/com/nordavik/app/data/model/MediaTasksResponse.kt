/*
 * Groups media tasks under a date and user; tasks default to empty.
 */
package com.nordavik.app.data.model

data class MediaTasksResponse(
    val date: String = "",
    val user: String = "",
    val tasks: List<MediaTaskItem> = emptyList(),
)
