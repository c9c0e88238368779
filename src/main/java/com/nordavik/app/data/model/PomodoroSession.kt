package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/** 计时记录 */
data class PomodoroSession(
    val id: Int = 0,
    @SerializedName("todo_id") val todoId: Int = 0,
    val date: String? = null,
    @SerializedName("duration_min") val durationMin: Int = 0,
    val name: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
