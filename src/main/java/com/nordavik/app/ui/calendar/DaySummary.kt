/*
 * Holds company, personal and chat counts, each defaulting to zero.
 */
package com.nordavik.app.ui.calendar

data class DaySummary(
    val companyCount: Int = 0,
    val personalCount: Int = 0,
    val chatCount: Int = 0
)
