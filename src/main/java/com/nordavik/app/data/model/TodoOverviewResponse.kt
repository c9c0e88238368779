package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 待办概览返回：逾期项与 pending 列表，均为 todo 表记录。
 */
data class TodoOverviewResponse(
    val ok: Boolean? = null,
    val today: String? = null,
    @SerializedName("pending_count") val pendingCount: Int? = null,
    @SerializedName("overdue_count") val overdueCount: Int? = null,
    val overdue: List<TodoItem>? = null,
    val pending: List<TodoItem>? = null
)
