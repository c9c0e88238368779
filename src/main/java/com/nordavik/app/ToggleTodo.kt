/*
 * Forwards its integer argument to the view model's toggleTodo, as a callback.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

private class ToggleTodo(
    private val calendarViewModel: CalendarViewModel
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        calendarViewModel.toggleTodo(i)
    }
}
