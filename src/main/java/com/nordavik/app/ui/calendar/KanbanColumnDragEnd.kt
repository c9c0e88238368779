/*
 * When a drag ends, checks the summed vertical offset to decide whether the date moves one day,
 * then clears the offset.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState
import java.time.LocalDate

/** 拖曳完成事件：合計縱向位移超過 120px 觸發日期切換。 */
internal class KanbanColumnDragEnd(
    private val onDateChange: ((LocalDate) -> Unit)?,
    private val date: LocalDate?,
    private val canSwipeNext: () -> Boolean,
    private val canSwipePrev: () -> Boolean,
    private val kanDrag: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        if (onDateChange != null && date != null) {
            // A drag of -150 with canSwipeNext true goes to the next day, and above +120 goes back
            // a day. Exactly ±120 does nothing.
            if (kanDrag.floatValue < -120f && canSwipeNext()) onDateChange(date.plusDays(1))
            else if (kanDrag.floatValue > 120f && canSwipePrev()) onDateChange(date.minusDays(1))
        }
        // The offset is reset even when there is no callback or date, so it never carries into the
        // next drag.
        kanDrag.floatValue = 0f
    }
}
