/*
 * Renders the personal to-do section's header row with a fixed title and the number of to-dos. An
 * empty list shows zero. Tapping the header flips the collapsed flag stored under sectionKey in
 * collapsedSections.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.nordavik.app.data.model.TodoItem

@Composable
fun LazyItemScope.PersonalTodosSection(
    personalTodos: List<TodoItem>,
    sectionKey: String,
    collapsedSections: SnapshotStateMap<String, Boolean>
) {
    val count = personalTodos.size
    val collapsed = isCollapsed(collapsedSections, sectionKey)
    // With no keys, this lambda keeps the sectionKey and map from its first composition.
    val onToggleCol = remember { { toggleCollapse(collapsedSections, sectionKey) } }
    SectionTitle("📋 个人待办", count, collapsed, onToggleCol)
}
