/*
 * Sends the view model's updateTodo a one-entry map that holds just the remark, together with the
 * given integer.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

private class UpdateTodoRemark(
    private val calendarViewModel: CalendarViewModel
) : (Int, String) -> Unit {
    override fun invoke(i: Int, remark: String) {
        calendarViewModel.updateTodo(i, mapOf("remark" to remark))
    }
}
