/*
 * Decides how a local-versus-server difference for a date and section is handled. A choice already
 * stored for that key is applied at once; otherwise a ConflictInfo with both mtimes and previews
 * is put into UI state.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.local.DaySnapshotEntity
import com.nordavik.app.data.model.DayData

internal class MaybeQueueConflictAction(
    private val section: String,
    private val dateStr: String,
    private val vm: CalendarViewModel,
    private val server: DayData,
    private val local: DaySnapshotEntity,
) {
    suspend fun run() {
        // A blank section keys by date alone; otherwise "2024-03-05" and "notes" give
        // "2024-03-05#notes".
        val key = if (section.isBlank()) dateStr else "$dateStr#$section"

        val resolved = vm.cache.conflictChoices()[key]
        if (resolved != null) {
            vm.applyResolution(dateStr, resolved, server)
            return
        }

        val conflict = ConflictInfo(
            dateStr, section, vm.sectionLabel(section),
            local.mtime, server.mtime ?: 0.0,
            vm.preview(vm.cache.snapshotToDayData(local)), vm.preview(server)
        )
        vm._uiState.value = vm._uiState.value.copy(pendingConflict = conflict)
    }
}
