/*
 * Draws the action menu for one work item: a title header, then rows for details, edit and delete,
 * then a close button. It keeps no state of its own. Each row gets an action object built from the
 * item's section, index and the shared MutableState holders. Those actions change the holders to
 * close the menu and start the chosen step. All three rows and the close button appear for every
 * item, with nothing drawn conditionally.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.nordavik.app.data.model.WorkItem

import kotlin.Triple

/**
 * Each Triple pairs section and index with either the WorkItem or, for deleteTarget, a short text
 * preview of it.
 */
class DailyLayoutMenuContent(
    private val title: String,
    private val sec: String,
    private val idx: String,
    private val item: WorkItem,
    private val itemMenuTarget: MutableState<Triple<String, String, WorkItem>?>,
    private val itemClickTarget: MutableState<Triple<String, String, WorkItem>?>,
    private val editTarget: MutableState<Triple<String, String, WorkItem>?>,
    private val showEdit: MutableState<Boolean>,
    private val deleteTarget: MutableState<Triple<String, String, String>?>,
    private val showDeleteConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(top = 18.dp, bottom = 10.dp)) {
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                // Long titles stop at two lines.
                Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
                Spacer(modifier = Modifier.height(6.dp))
                Text("选择操作", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            Spacer(modifier = Modifier.height(10.dp))
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // The action objects here are not remembered, so they are rebuilt on every
            // recomposition. Each click therefore uses the sec, idx and item this instance
            // currently holds.
            MenuActionRow(icon = Icons.Default.Circle, label = "查看详情", onClick = ShowDetailAction(sec, idx, item, itemMenuTarget, itemClickTarget))

            MenuActionRow(icon = Icons.Default.Edit, label = "编辑", onClick = EditAction(sec, idx, item, itemMenuTarget, editTarget, showEdit))

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // This is the only row marked destructive. It removes nothing itself: it only fills
            // deleteTarget and raises showDeleteConfirm, so the item is deleted only after a
            // confirmation step.
            MenuActionRow(icon = Icons.Default.Delete, label = "删除", isDestructive = true, onClick = DeleteAction(sec, idx, item, itemMenuTarget, deleteTarget, showDeleteConfirm))

            Spacer(modifier = Modifier.height(2.dp))

            // remember has no keys, so the first CloseMenuAction is kept across recompositions. It
            // stays bound to the itemMenuTarget it was built with.
            TextButton(onClick = remember { CloseMenuAction(itemMenuTarget) }, modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp)) { Text("关闭菜单", fontSize = 16.sp, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold) }
        }
    }
}
