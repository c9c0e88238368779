/*
 * Pairs a name with whether that entry is a holiday.
 */
package com.nordavik.app.data.model

data class HolidayInfo(
    val name: String,
    val isHoliday: Boolean
)
