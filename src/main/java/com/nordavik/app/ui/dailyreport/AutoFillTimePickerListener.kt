/*
 * A time picker callback that stores the chosen time in the shared auto-fill time state and then
 * hides the picker.
 */
package com.nordavik.app.ui.dailyreport

import android.widget.TimePicker
import androidx.compose.runtime.MutableState

class AutoFillTimePickerListener(
    private val autoFillTime: MutableState<String>,
    private val showTimePicker: MutableState<Boolean>
) : (TimePicker, Int, Int) -> Unit {
    override fun invoke(picker: TimePicker, hour: Int, minute: Int) {
        // Both parts are zero-padded to two digits, so hour 9 and minute 5 become "09:05".
        setAutoFillTime(autoFillTime, "%02d:%02d".format(hour, minute))
        setShowTimePicker(showTimePicker, false)
    }
}
