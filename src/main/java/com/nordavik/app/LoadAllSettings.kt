/*
 * Calls eight loaders on the view model in a fixed order, from AI balance through custom sections;
 * because it is suspend, callers must run it from a coroutine.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

// 获取所有设置数据
internal suspend fun loadAllSettings(calendarViewModel: CalendarViewModel) {
    calendarViewModel.loadAiBalance()
    calendarViewModel.loadMyApiKey()
    calendarViewModel.loadUseServerKey()
    calendarViewModel.loadRecognizeEngine()
    calendarViewModel.loadEmailConfig()
    calendarViewModel.loadSyncStatus()
    calendarViewModel.refreshStorage()
    calendarViewModel.loadCustomSections()
}
