/*
 * Holds a Pomodoro stats reply, and any of its three fields may be null.
 */
package com.nordavik.app.data.model

data class PomodoroStatsResponse(
    val ok: Boolean? = null,
    val sessions: List<PomodoroSession>? = null,
    val daily: List<PomodoroDailyStat>? = null,
)
