/*
 * Renders one chat message row for a lazy list. User messages sit at the end of the row in a
 * primary-tinted bubble capped in width. Any other message starts at the left behind a gradient
 * bolt avatar and takes a fixed share of the width. The class captures the message list and the
 * dark-theme flag once, is then invoked per index, and hands the bubble body to AiBubbleContent.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.nordavik.app.ui.nextgen.components.GlassSurface
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens

class AiMessageListItem(
    private val items: List<AiMessage>,
    private val isDark: Boolean,
    ) {

    /**
     * Called once per lazy-list item; index must be a valid position in items, or the lookup
     * throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val m = items[index]
        // Every role other than Role.USER gets the avatar and the left-aligned layout.
        val isUser = m.role == Role.USER
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (!isUser) {
                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.horizontalGradient(
                                listOf(NextGenColors.primary, NextGenColors.primaryDeep)
                            )
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.Bolt,
                        contentDescription = "AI",
                        modifier = Modifier.size(16.dp),
                        tint = Color.White
                    )
                }
                // Gap between avatar and bubble; user rows have no avatar, so they get no gap
                // either.
                Spacer(Modifier.width(NextGenDimens.sp2))
            }

            GlassSurface(
                modifier = if (isUser) {
                    // User bubbles grow with their text up to 280 dp, so short messages stay
                    // compact.
                    Modifier.widthIn(max = 280.dp)
                } else {
                    // Non-user bubbles take 86% of the width available to them rather than sizing
                    // to their text.
                    Modifier.fillMaxWidth(0.86f)
                },
                radius = if (isUser) NextGenDimens.radiusMd else NextGenDimens.radiusLg,
                blur = 8.dp,
                tint = if (isUser) NextGenColors.primary else null,
            ) {
                // The same message, role flag and theme flag go to the bubble content so it can
                // style text to match the bubble tint chosen above.
                AiBubbleContent(m = m, isUser = isUser, isDark = isDark)
            }
        }
    }

}
