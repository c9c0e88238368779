package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.nordavik.app.data.model.TodoItem

class CompanyTodosSection(
    private val companyTodos: List<TodoItem>,
    private val colTodo: String,
    private val collapsedSections: SnapshotStateMap<String, Boolean>
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope) {
      val size = companyTodos.size
      val collapsed = isCollapsed(collapsedSections, colTodo)
      // remember without keys keeps the colTodo and map from the first composition, so later
      // argument changes never reach this handler.
      val onToggle = remember { ToggleSectionAction(colTodo, collapsedSections) }
      SectionTitle("\ud83d\udccb \u516c\u53f8\u5f85\u529e", size, collapsed, onToggle)
  }
}
