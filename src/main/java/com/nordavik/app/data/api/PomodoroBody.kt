/*
 * Pomodoro record body; each field defaults to zero or an empty string.
 */
package com.nordavik.app.data.api

data class PomodoroBody(
    val todo_id: Int = 0,
    val date: String = "",
    val duration_min: Int = 0,
    val name: String = ""
)
