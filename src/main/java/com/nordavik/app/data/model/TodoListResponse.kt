package com.nordavik.app.data.model

data class TodoListResponse(
    val ok: Boolean? = null,
    val todos: List<TodoItem>? = null
)
