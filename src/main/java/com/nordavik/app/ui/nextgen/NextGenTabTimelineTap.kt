package com.nordavik.app.ui.nextgen

import android.os.SystemClock
import androidx.compose.runtime.MutableState

private class NextGenTabTimelineTap(
    private val onToday: () -> Unit,
    private val currentTab: MutableState<NextGenTab>,
    private val lastTimelineTap: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        // uptimeMillis is monotonic, so wall-clock changes cannot fake a quick second tap.
        val now = SystemClock.uptimeMillis()
        // A second tap on the already selected timeline tab within 350 ms jumps to today
        if (currentTab.value == NextGenTab.TIMELINE && now - lastTimelineTap.value < 350L) {
            onToday()
        }
        // The stamp moves on every tap, so taps 0, 200 and 400 ms apart jump twice.
        lastTimelineTap.value = now
        // The tab is set after the check, so the tap that switches tabs never jumps.
        currentTab.value = NextGenTab.TIMELINE
    }
}
