/*
 * Wraps a status code and a map of HolidayItem entries keyed by string.
 */
package com.nordavik.app.data.model

data class HolidayResponse(
    val code: Int? = null,
    val holiday: Map<String, HolidayItem>? = null
)
