/*
 * Clears the shared schedule-detail state to null, so no event stays selected for the detail view.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.ScheduleEvent

// 关闭日程详情弹窗
internal class DayViewCloseScheduleDetail(
    private val scheduleDetail: MutableState<ScheduleEvent?>
) : () -> Unit {
    override fun invoke() {
        scheduleDetail.value = null
    }
}
