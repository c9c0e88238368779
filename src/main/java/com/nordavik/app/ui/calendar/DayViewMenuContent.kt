/*
 * Renders the body of a per-item action sheet: a header with a type badge, a close icon and the
 * item title, then one row per action and a full-width cancel button. The composable keeps no
 * state of its own. It receives MutableState holders owned by the caller and passes them to action
 * objects that become the click handlers. Every action row's handler gets workItemMenu together
 * with its own target holder: convertTarget, moveTarget or showDeleteConfirm. What a click does
 * lies in those action classes, so this code only sets the layout and the inputs each handler is
 * built from.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DriveFileMove
import androidx.compose.material.icons.filled.Event
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.WorkItem

// Action menu shown for a single work item in the day view.
@Composable
internal fun DayViewMenuContent(
    type: String,
    title: String,
    idx: String,
    typeLabel: String,
    workItemMenu: MutableState<Triple<String, String, WorkItem>?>,
    convertTarget: MutableState<Triple<String, String, String>?>,
    witem: WorkItem,
    moveTarget: MutableState<Triple<String, String, WorkItem>?>,
    showDeleteConfirm: MutableState<Triple<String, String, String>?>
) {
    Column(modifier = Modifier.padding(top = 18.dp, bottom = 10.dp)) {
        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.secondaryContainer)
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                ) {
                    Text(
                        typeLabel,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSecondaryContainer
                    )
                }
                // A weighted spacer takes all the width left in the row, so the close icon sits at
                // the far right whatever the badge's width.
                Spacer(Modifier.weight(1f))
                // remember has no keys here, so this handler is built once and then reused for as
                // long as this call stays in the composition. It only ever sees the workItemMenu
                // holder.
                IconButton(
                    onClick = remember { CloseWorkItemMenuAction(workItemMenu) },
                    modifier = Modifier.size(28.dp)
                ) { Icon(Icons.Default.Close, contentDescription = null) }
            }
            Spacer(Modifier.height(8.dp))
            // maxLines = 2 keeps a long title from pushing the action rows down.
            Text(
                title,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2
            )
            Spacer(Modifier.height(6.dp))
            Text("选择操作", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(10.dp))
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // Keyed on type and title, the remembered handler is rebuilt only when one of them
        // changes. Otherwise the row gets the same instance on every recomposition.
        MenuActionRow(Icons.Default.Checklist, "设为待办", false, onClick = remember(type, title) { ConvertToTodoAction(type, title, convertTarget, workItemMenu) })
        MenuActionRow(Icons.Default.Event, "设为日程", false, onClick = remember(type, title) { ConvertToScheduleAction(type, title, convertTarget, workItemMenu) })
        // This handler is built directly rather than through remember, and it takes idx and the
        // whole witem instead of the title.
        MenuActionRow(Icons.Default.DriveFileMove, "移到分区", false, onClick = MoveAction(type, idx, witem, moveTarget, workItemMenu))
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // Only this row passes true as MenuActionRow's third argument, and a divider sets it apart
        // from the other three actions. Its handler is keyed on type, idx and title.
        MenuActionRow(Icons.Default.Delete, "删除", true, onClick = remember(type, idx, title) { DeleteConfirmAction(type, idx, title, showDeleteConfirm, workItemMenu) })
        Spacer(Modifier.height(2.dp))
        // Like the close icon, the cancel button's handler is built from workItemMenu alone.
        TextButton(
            onClick = remember { WorkItemMenuCloser(workItemMenu) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp)
        ) { Text("取消") }
    }
}
