package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class ToggleWeekdayAction(
    private val day: Int,
    private val autoFillWeekdaysDelegate: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // Flips membership of day: present removes it, absent adds it, so duplicates never arise.
        setAutoFillWeekdays(autoFillWeekdaysDelegate, if (getAutoFillWeekdays(autoFillWeekdaysDelegate).contains(day)) getAutoFillWeekdays(autoFillWeekdaysDelegate) - day else getAutoFillWeekdays(autoFillWeekdaysDelegate) + day)
    }
}
