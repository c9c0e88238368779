/*
 * Renders the long-press menu for one work card: a one-line title, a summary line of category,
 * state and time text, six action rows and a cancel row. Each action row forwards one fixed
 * ItemAction through onAction, while the cancel row only calls onClose. Nothing here calls onClose
 * after an action, so closing the sheet then is left to whoever handles onAction. Each row's
 * fourth MenuRow argument comes from the item's current state or category, so the row that matches
 * where the item already is gets false, while delete always gets true.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.WatchLater
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

// Content of the long-press menu sheet: item summary, action rows and a cancel button.
@Composable
internal fun BoxScope.LongPressMenuSheetContent(
    item: WorkCardItem,
    titleColor: Color,
    subColor: Color,
    onAction: (ItemAction) -> Unit,
    cardBg: Color,
    border: Color,
    onClose: () -> Unit,
) {
    Column(modifier = Modifier.padding(NextGenDimens.sp4)) {
        // Long titles are cut to one line with an ellipsis, so the summary line below stays in
        // place.
        Text(
            text = item.title,
            color = titleColor,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )
        // The separators are added every time, so an empty timeText still leaves a trailing " · "
        // after the state label.
        Text(
            text = item.category.label + " · " + item.state.label + " · " + item.timeText,
            color = subColor,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(NextGenDimens.sp3))
        // The flag is false only when the item's state is already DONE.
        MenuRow(Icons.Default.Check, "标记完成", NextGenColors.doneColor, item.state != WorkState.DONE) {
            onAction(ItemAction.MARK_DONE)
        }
        // The four move and set rows each compare against their own Category, so for an item in
        // WORK this row alone of the four gets false.
        MenuRow(Icons.Default.Work, "移到公司分区", NextGenColors.primary, item.category != Category.WORK) {
            onAction(ItemAction.MOVE_WORK)
        }
        MenuRow(Icons.Default.Favorite, "移到个人分区", Color(0xFFF59E0B), item.category != Category.PERSONAL) {
            onAction(ItemAction.MOVE_PERSONAL)
        }
        MenuRow(Icons.Default.WatchLater, "设为待办", NextGenColors.primaryDeep, item.category != Category.TODO) {
            onAction(ItemAction.SET_TODO)
        }
        MenuRow(Icons.Default.Event, "设为日程", Color(0xFF60A5FA), item.category != Category.SCHEDULE) {
            onAction(ItemAction.SET_SCHEDULE)
        }
        // Delete passes a constant true, whatever the item's state or category.
        MenuRow(Icons.Default.Delete, "删除", Color(0xFFC62828), true) {
            onAction(ItemAction.DELETE)
        }
        Spacer(Modifier.height(NextGenDimens.sp1))
        // Cancel is drawn as a full-width bordered card, and clip comes before background and
        // clickable so that both the fill and the touch feedback follow the rounded corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(NextGenDimens.radiusLg))
                .background(cardBg)
                .border(1.dp, border, RoundedCornerShape(NextGenDimens.radiusLg))
                .clickable { onClose() }
                .padding(NextGenDimens.sp4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) stretches the text across the row, so TextAlign.Center centres it over
            // the full width rather than within the text's own width.
            Text(
                text = "取消",
                modifier = Modifier.weight(1f),
                color = titleColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
