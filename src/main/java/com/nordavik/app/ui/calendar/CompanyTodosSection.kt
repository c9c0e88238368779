package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.nordavik.app.data.model.TodoItem

class CompanyTodosSection(
    private val companyTodos: kotlin.collections.List<TodoItem>,
    private val colTodo: kotlin.String,
    private val collapsedSections: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.String, kotlin.Boolean>
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
  @Composable
  override operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
      val size = companyTodos.size
      // Reading collapsedSections during composition makes this title recompose when that map
      // changes.
      val collapsed = isCollapsed(collapsedSections, colTodo)
      // Built only on first composition, so it keeps the colTodo and map passed at that time.
      val onToggle = remember { ToggleSectionAction(colTodo, collapsedSections) }
      SectionTitle("\ud83d\udccb \u516c\u53f8\u5f85\u529e", size, collapsed, onToggle)
  }
}
