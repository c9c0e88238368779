/*
 * Holds a list of schedule events and a success flag; either may be null.
 */
package com.nordavik.app.data.model

data class ScheduleListResponse(
    val ok: Boolean? = null,
    val events: List<ScheduleEvent>? = null,
)
