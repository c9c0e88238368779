/*
 * Holds one holiday entry; every field is nullable and defaults to null.
 */
package com.nordavik.app.data.model

data class HolidayItem(
    val date: String? = null,
    val name: String? = null,
    val holiday: Boolean? = null,
    val after: Boolean? = null,
    val target: String? = null,
)
