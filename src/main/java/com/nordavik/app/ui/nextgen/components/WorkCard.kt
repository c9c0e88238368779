/*
 * Renders one timeline entry as a tappable glass card built from a WorkCardItem. Colours come
 * first: the item's state picks the border and tag colour, its category picks the side bar and
 * label colour, and both change when the theme background is the night one. A spring-animated
 * scale value feeds the check icon shown only for done items. The card body then stacks a header
 * row, a title, and an optional snippet and duration, each optional part collapsing fully when its
 * text is empty.
 */
package com.nordavik.app.ui.nextgen.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WorkCard(
    item: WorkCardItem,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null
) {
    // Night mode is inferred by comparing the theme background with NextGenColors.nightBg, so any
    // other background, even a dark one, takes the day colours.
    val isNight = MaterialTheme.colorScheme.background == NextGenColors.nightBg
    // The when is exhaustive over WorkState, so adding a state requires a new branch here; this
    // colour is reused for the card border, the tag fill, the dot or icon, and the tag text.
    val stateColor = when (item.state) {
        WorkState.ACTIVE -> NextGenColors.primary
        WorkState.DONE -> NextGenColors.doneColor
        WorkState.TODO -> if (isNight) Color(0xFF5EEAD4) else NextGenColors.primaryDeep
        WorkState.ARCHIVED -> Color(0xFF94A3B8)
    }

    val catColor = when (item.category) {
        Category.WORK -> if (isNight) Color(0xFF2DD4BF) else NextGenColors.primary
        Category.PERSONAL -> Color(0xFFF59E0B)
        Category.TODO -> if (isNight) Color(0xFF5EEAD4) else NextGenColors.primaryDeep
        Category.SCHEDULE -> Color(0xFF60A5FA)
    }

    // Done state scale animation
    val doneScale by animateFloatAsState(
        targetValue = if (item.state == WorkState.DONE) 1f else 0.8f,
        animationSpec = spring(dampingRatio = 0.35f, stiffness = 500f),
        label = "done"
    )

    // Archived items only dim the category label; the title, snippet and border keep their usual
    // colours.
    val isArchived = item.state == WorkState.ARCHIVED

    // Clicks are wrapped in lambdas because the callbacks are nullable, and the whole card is
    // disabled only when both are null; with just onLongClick set, a short tap is still taken but
    // does nothing.
    GlassSurface(
        modifier = modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = { onClick?.invoke() },
                onLongClick = { onLongClick?.invoke() },
                enabled = onClick != null || onLongClick != null
            ),
        cornerRadius = NextGenDimens.radiusLg,
        borderColor = stateColor
    ) {
        // sp4 padding sits inside the glass surface, so the border wraps the padded content.
        Column(
            modifier = Modifier.padding(NextGenDimens.sp4),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Category bar + state tag
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A 3 by 14 dp rounded bar acts as the coloured category marker before the label.
                Box(
                    modifier = Modifier
                        .size(width = 3.dp, height = 14.dp)
                        .background(catColor, RoundedCornerShape(2.dp))
                )
                Spacer(Modifier.width(NextGenDimens.sp2))
                // Label alpha is 0.4 when archived and 0.8 otherwise.
                Text(
                    item.category.label,
                    style = MaterialTheme.typography.labelSmall,
                    color = catColor.copy(alpha = if (isArchived) 0.4f else 0.8f),
                    fontWeight = FontWeight.Medium
                )
                // This weighted spacer takes all leftover width, pushing the state tag to the
                // right edge.
                Spacer(Modifier.weight(1f))
                // State tag with animation
                Box(
                    modifier = Modifier
                        .background(stateColor.copy(alpha = 0.1f), RoundedCornerShape(50))
                        .padding(horizontal = NextGenDimens.sp2, vertical = 3.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // RoundedCornerShape(50) on the enclosing box is a percentage, giving the tag
                    // a pill shape.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only DONE shows the check icon, so doneScale is visible only there; when
                        // a card switches to DONE the spring (damping 0.35) overshoots past 1
                        // before settling, while a card first composed as DONE starts at 1 with no
                        // bounce.
                        if (item.state == WorkState.DONE) {
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = "已完成",
                                modifier = Modifier
                                    .size(12.dp)
                                    .scale(doneScale),
                                tint = stateColor
                            )
                        } else {
                            // Every other state shows a plain 6 dp dot in the state colour.
                            Box(
                                modifier = Modifier
                                    .size(6.dp)
                                    .background(stateColor, CircleShape)
                            )
                        }
                        Spacer(Modifier.width(5.dp))
                        Text(
                            item.state.label,
                            style = MaterialTheme.typography.labelSmall,
                            color = stateColor,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            // The title is always shown, clipped to two lines with an ellipsis.
            Spacer(Modifier.height(NextGenDimens.sp3))

            // Title
            Text(
                text = item.title,
                style = MaterialTheme.typography.titleMedium,
                color = if (isNight) NextGenColors.nightText else NextGenColors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.SemiBold
            )

            // Snippet
            if (item.snippet.isNotEmpty()) {
                // The spacer sits inside the check, so an empty snippet leaves no gap.
                Spacer(Modifier.height(NextGenDimens.sp1))
                Text(
                    text = item.snippet,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (isNight) NextGenColors.nightMuted else NextGenColors.textSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Duration badge
            if (item.duration.isNotEmpty()) {
                // Like the snippet, an empty duration drops both its spacer and its row.
                Spacer(Modifier.height(NextGenDimens.sp3))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted spacer right-aligns the duration text; its colour is the muted
                    // text colour at 70% alpha in either theme.
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = item.duration,
                        style = MaterialTheme.typography.labelSmall,
                        color = if (isNight) NextGenColors.nightMuted.copy(alpha = 0.7f) else NextGenColors.textSecondary.copy(alpha = 0.7f)
                    )
                }
            }
        }
    }
}
