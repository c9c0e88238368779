/*
 * Draws the bottom navigation row: four tabs bound to a shared current-tab state, with an empty
 * weighted slot between the second and third tabs. Tapping a tab only writes that state. The
 * timeline tab also stamps the tap time and, when it is already selected, jumps back to today.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NavBarContent(
    private val onToday: () -> Unit,
    private val currentTab: androidx.compose.runtime.MutableState<NextGenTab>,
    private val lastTimelineTap: androidx.compose.runtime.MutableState<Long>
) {
    @Composable
    fun BoxScope.Content() {
        Row(Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically) {
            // The check runs before the tab is written, so a tap coming from AI only switches
            // tabs, while a second tap on the timeline also calls onToday.
            NavTab(NextGenTab.TIMELINE, currentTab.value == NextGenTab.TIMELINE, onClick = remember(onToday) {
                {
                    // 已在时间轴时再次点击回到今天
                    if (currentTab.value == NextGenTab.TIMELINE) onToday()
                    lastTimelineTap.value = System.currentTimeMillis()
                    currentTab.value = NextGenTab.TIMELINE
                }
            })
            NavTab(NextGenTab.AI, currentTab.value == NextGenTab.AI, onClick = remember { { currentTab.value = NextGenTab.AI } })
            // Empty slot with weight 1f, which shares the row's leftover width with any other
            // weighted children.
            Box(Modifier.weight(1f).height(64.dp))
            NavTab(NextGenTab.STATS, currentTab.value == NextGenTab.STATS, onClick = remember { { currentTab.value = NextGenTab.STATS } })
            NavTab(NextGenTab.MINE, currentTab.value == NextGenTab.MINE, onClick = remember { { currentTab.value = NextGenTab.MINE } })
        }
    }
}
