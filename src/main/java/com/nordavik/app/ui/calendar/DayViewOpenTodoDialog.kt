package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import java.time.LocalDate

// 打开新建待办
internal class DayViewOpenTodoDialog(
    private val date: LocalDate,
    private val showAddChoice: MutableState<Boolean>,
    private val todoInput: MutableState<String>,
    private val todoSection: MutableState<String>,
    private val todoPriority: MutableState<String>,
    private val todoDueDate: MutableState<String>,
    private val todoDate: MutableState<String>,
    private val showTodoDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddChoice.value = false
        todoInput.value = ""
        todoSection.value = "company"
        todoPriority.value = "medium"
        todoDueDate.value = ""
        // This is ISO yyyy-MM-dd text from LocalDate.toString; the due date stays empty.
        todoDate.value = date.toString()
        showTodoDialog.value = true
    }
}
