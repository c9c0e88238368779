package com.nordavik.app.data.model

/** 计时保存响应 */
data class PomodoroAddResponse(
    val ok: Boolean? = null,
    val id: Int? = null
)
