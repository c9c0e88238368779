package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class ToggleMonthdayAction(
    private val day: Int,
    private val autoFillMonthdaysDelegate: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // Same toggle as weekdays: invoking for day 5 twice adds then removes it, restoring the
        // set.
        setAutoFillMonthdays(autoFillMonthdaysDelegate, if (getAutoFillMonthdays(autoFillMonthdaysDelegate).contains(day)) getAutoFillMonthdays(autoFillMonthdaysDelegate) - day else getAutoFillMonthdays(autoFillMonthdaysDelegate) + day)
    }
}
