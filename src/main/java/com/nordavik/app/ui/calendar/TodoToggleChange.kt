/*
 * Change callback that ignores the new Boolean value and passes t.id to onToggleTodo, if one is
 * set.
 */
package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

private class TodoToggleChange(
    private val onToggleTodo: ((Int) -> Unit)?,
    private val t: TodoItem,
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        onToggleTodo?.invoke(t.id)
    }
}
