/*
 * Shows either the code mind map or the zoomable timeline for one date, reading cards and filter
 * flags from shared Compose states. The mind map gets the full list, while the timeline gets only
 * the categories whose toggles are on. Card taps and long presses are written back into shared
 * states. Which view appears follows the codeMapVisible argument, not showCodeMap directly.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import com.nordavik.app.ui.nextgen.timeline.ZoomableTimeline

internal class TimelineContent(
    private val localItems: androidx.compose.runtime.MutableState<List<com.nordavik.app.ui.nextgen.timeline.WorkCardItem>>,
    private val showCodeMap: androidx.compose.runtime.MutableState<Boolean>,
    private val showWork: androidx.compose.runtime.MutableState<Boolean>,
    private val showPersonal: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedItem: androidx.compose.runtime.MutableState<WorkCardItem?>,
    private val longPressItem: androidx.compose.runtime.MutableState<WorkCardItem?>
) {
    @Composable
    fun Content(codeMapVisible: Boolean, date: java.time.LocalDate) {
        // 代码脑图 / 时间轴
        if (codeMapVisible) {
            CodeMindMapView(items = localItems.value, onClose = remember { ShowCodeMapReset(showCodeMap) })
        } else {
            // Keying on the list value makes Compose rebuild the timeline, dropping its remembered
            // state, whenever a different list is set.
            key(localItems.value) {
                ZoomableTimeline(timelineItems = localItems.value
                                                                .filter { when (it.category) {
                                                                    Category.WORK -> showWork.value
                                                                    Category.PERSONAL -> showPersonal.value
                                                                    else -> true
                                                                } }, onOpenCodeMap = { showCodeMap.value = true }, onItemClick = remember { SelectItemHandler(selectedItem) }, onItemLongClick = remember { LongPressItemHandler(longPressItem) }, date = date)
            }
        }
    }
}
