/*
 * Click callback that passes t.id to onToggleTodo, and does nothing when that callback is null.
 */
package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

private class TodoToggleClick(
    private val onToggleTodo: ((Int) -> Unit)?,
    private val t: TodoItem,
) : Function0<Unit> {
    override fun invoke() {
        onToggleTodo?.invoke(t.id)
    }
}
