package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class DayViewHideScheduleDialog(
    private val showScheduleDialog: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Closes without saving; the typed field values are left as they are.
        showScheduleDialog.value = false
    }
}
