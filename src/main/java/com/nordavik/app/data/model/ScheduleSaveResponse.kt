/*
 * Result of saving a schedule event: flag, id, the event, or error.
 */
package com.nordavik.app.data.model

data class ScheduleSaveResponse(
    val ok: Boolean? = null,
    val id: Int? = null,
    val event: ScheduleEvent? = null,
    val error: String? = null,
)
