/*
 * Adapts setPersonalStyle to a (String) -> Unit function, passing the string unchanged to the view
 * model.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class SetPersonalStyleCallback(
    private val calendarViewModel: CalendarViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        calendarViewModel.setPersonalStyle(value)
    }
}
