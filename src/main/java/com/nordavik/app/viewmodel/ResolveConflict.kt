package com.nordavik.app.viewmodel

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

internal fun CalendarViewModel.resolveConflict(conflict: ConflictInfo, resChoice: String) {
    viewModelScope.launch {
        val date = conflict.date
        // Conflict choices are keyed by date, plus "#section" when a section is set
        val key = if (conflict.section.isBlank()) date else date + "#" + conflict.section
        // Batch mode records the choice under the key; otherwise that key's choice is cleared if it is this one.
        if (_uiState.value.conflictBatchMode) {
            cache.recordConflictChoice(key, resChoice)
        } else {
            cache.clearConflictChoice(key, resChoice)
        }
        applyResolution(date, resChoice, null)
        // The conflict is cleared only after applyResolution has run inside this coroutine.
        _uiState.value = _uiState.value.copy(pendingConflict = null)
    }
}
