package com.nordavik.app.ui.dailyreport

import android.widget.TimePicker
import androidx.compose.runtime.MutableState

class AutoFillTimePickerListener(
    private val autoFillTimeDelegate: MutableState<String>,
    private val showTimePickerDelegate: MutableState<Boolean>
) : (TimePicker, Int, Int) -> Unit {
    override fun invoke(picker: TimePicker, hour: Int, minute: Int) {
        // Zero-pads both fields, so hour 9, minute 5 gives "09:05"; then the picker flag clears.
        setAutoFillTime(autoFillTimeDelegate, "%02d:%02d".format(hour, minute))
        setShowTimePicker(showTimePickerDelegate, false)
    }
}
