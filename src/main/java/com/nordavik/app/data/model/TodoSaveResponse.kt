package com.nordavik.app.data.model

data class TodoSaveResponse(
    val ok: Boolean? = null,
    val id: Int? = null,
    val todo: TodoItem? = null,
    val error: String? = null
)
