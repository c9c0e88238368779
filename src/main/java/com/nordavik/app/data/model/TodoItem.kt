package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 待办 todo 表记录。
 */
data class TodoItem(
    val id: Int = 0,
    val date: String? = null,
    val section: String? = null,
    val title: String? = null,
    val done: Int = 0,
    val priority: String? = null,
    @SerializedName("due_date") val dueDate: String? = null,
    val remark: String? = null,
    val sort_order: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
