/*
 * Wraps everything the auto-fill save needs (coroutine scope, context, the enabled, schedule,
 * weekday, month-day, time and scope states, and the savingAutoFill flag) in a no-argument
 * callback.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AutoFillSaveAction(
    private val scope: CoroutineScope,
    private val autoFillEnabled: MutableState<Boolean>,
    private val autoFillSchedule: MutableState<String>,
    private val autoFillWeekdays: MutableState<Set<Int>>,
    private val autoFillMonthdays: MutableState<Set<Int>>,
    private val context: Context,
    private val savingAutoFill: MutableState<Boolean>,
    private val autoFillTime: MutableState<String>,
    private val autoFillScope: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // The state holders themselves are passed, not their current values, so saveAutoFill reads
        // whatever they hold when it runs.
        saveAutoFill(scope, autoFillEnabled, autoFillSchedule, autoFillWeekdays, autoFillMonthdays,
            context, savingAutoFill, autoFillTime, autoFillScope)
    }
}
