/*
 * Forwards its integer argument to the view model's deleteTodo, as a callback.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

private class DeleteTodo(
    private val calendarViewModel: CalendarViewModel
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        calendarViewModel.deleteTodo(i)
    }
}
