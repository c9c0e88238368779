/*
 * Action that forwards each call, unchanged, to the supplied submitTodo function.
 */
package com.nordavik.app.ui.calendar

// 提交待办
internal class DayViewSubmitTodoAction(
    private val submitTodo: () -> Unit
) : () -> Unit {
    override fun invoke() {
        submitTodo.invoke()
    }
}
