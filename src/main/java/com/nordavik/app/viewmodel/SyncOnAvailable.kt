/*
 * Delegates to syncAllPending and suspends until it finishes.
 */
package com.nordavik.app.viewmodel

suspend fun CalendarViewModel.syncOnAvailable() {
                // 网络恢复，主动同步
                syncAllPending()
            }
