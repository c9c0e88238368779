package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.nordavik.app.data.model.TodoItem

class TodoItemRowItem(
    private val t: TodoItem,
    private val onToggleTodo: kotlin.Function1<kotlin.Int, kotlin.Unit>?,
    private val onDeleteTodo: kotlin.Function1<kotlin.Int, kotlin.Unit>?,
    private val onAddPomodoro: kotlin.Function2<kotlin.Int, kotlin.Int, kotlin.Unit>?,
    private val todoDetail: androidx.compose.runtime.MutableState<TodoItem?>,
    private val todoRemarkEdit: androidx.compose.runtime.MutableState<kotlin.String>,
    private val todoDeleteConfirm: androidx.compose.runtime.MutableState<Triple<kotlin.String, kotlin.Int, String>?>
) : kotlin.Function3<androidx.compose.foundation.lazy.LazyItemScope, androidx.compose.runtime.Composer, kotlin.Int, kotlin.Unit> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(
    p1: androidx.compose.foundation.lazy.LazyItemScope,
    p2: androidx.compose.runtime.Composer,
    p3: kotlin.Int
  ) {
      // Same skip rule as the sections: no reported change while skipping keeps the previous row.
      if ((p3 and 0x51) == 16 && p2.skipping) {
      p2.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
          traceEventStart(-675448465, p3, -1, "com.nordavik.app.ui.calendar.DayView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DayView.kt:433)")
        }
      // Each callback is kept in the composition and rebuilt only when its inputs change
      p2.startReplaceableGroup(-1167326618)
      // Uses or, not ||, so both changed calls always run. Each call takes a slot, so
      // short-circuiting would shift every later slot.
      val toggleChanged = p2.changed(onToggleTodo) or p2.changed(t)
      var onToggle = p2.rememberedValue()
      if (toggleChanged || onToggle === Composer.Empty) {
        onToggle = ToggleTodoAction(onToggleTodo, t)
        p2.updateRememberedValue(onToggle)
      }
      // Each group is closed before the next opens, which keeps every remembered callback in its
      // own slot.
      p2.endReplaceableGroup()
      p2.startReplaceableGroup(-1167324090)
      val deleteChanged = p2.changed(onDeleteTodo) or p2.changed(t)
      var onDelete = p2.rememberedValue()
      if (deleteChanged || onDelete === Composer.Empty) {
        onDelete = DeleteTodoAction(onDeleteTodo, t)
        p2.updateRememberedValue(onDelete)
      }
      p2.endReplaceableGroup()
      p2.startReplaceableGroup(-1167321333)
      val pomodoroChanged = p2.changed(onAddPomodoro) or p2.changed(t)
      var onPomodoro = p2.rememberedValue()
      if (pomodoroChanged || onPomodoro === Composer.Empty) {
        onPomodoro = AddPomodoroAction(onAddPomodoro, t)
        p2.updateRememberedValue(onPomodoro)
      }
      p2.endReplaceableGroup()
      p2.startReplaceableGroup(-1167318546)
      // Depends only on t. The dialog state holders are taken from the build made after the last
      // change of t.
      val detailChanged = p2.changed(t)
      var onDetail = p2.rememberedValue()
      if (detailChanged || onDetail === Composer.Empty) {
        onDetail = OpenTodoDetailAction(t, todoDetail, todoRemarkEdit)
        p2.updateRememberedValue(onDetail)
      }
      p2.endReplaceableGroup()
      p2.startReplaceableGroup(-1167311660)
      val confirmChanged = p2.changed(t)
      var onConfirmDelete = p2.rememberedValue()
      if (confirmChanged || onConfirmDelete === Composer.Empty) {
        onConfirmDelete = ConfirmTodoDeleteAction(t, todoDeleteConfirm)
        p2.updateRememberedValue(onConfirmDelete)
      }
      p2.endReplaceableGroup()
      // The casts hold because every slot above holds a Function0 created in this pass or an
      // earlier one.
      TodoItemRow(t, onToggle as () -> kotlin.Unit, onDelete as () -> kotlin.Unit, onPomodoro as () -> kotlin.Unit, onDetail as () -> kotlin.Unit, onConfirmDelete as () -> kotlin.Unit, p2, 0, 0)
      if (isTraceInProgress()) {
          traceEventEnd()
        }
    }
  }
}
