/*
 * Holds a calendar source's label, color and show flag, and any of them may be null.
 */
package com.nordavik.app.data.model

data class CalendarSource(
    val label: String? = null,
    val color: String? = null,
    val show: Boolean? = null
)
