/*
 * Adapts setCompanyStyle to a (String) -> Unit function, passing the string unchanged to the view
 * model.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class SetCompanyStyleCallback(
    private val calendarViewModel: CalendarViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        calendarViewModel.setCompanyStyle(value)
    }
}
