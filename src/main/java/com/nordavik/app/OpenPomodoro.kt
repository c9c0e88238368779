/*
 * Closes the add menu and shows the pomodoro dialog.
 */
package com.nordavik.app

class OpenPomodoro(
    private val addMenuOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val showPomodoroDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val pomodoroTodoId: androidx.compose.runtime.MutableIntState
) : () -> Unit {
    override fun invoke() {
        addMenuOpen.value = false
        showPomodoroDialog.value = true
        pomodoroTodoId.intValue = 0
    }
}
