/*
 * Shows work items as a category tree on a dark gradient, or switches to the 3D view. Items are
 * grouped by category once per composition, and a local style choice decides between
 * CodeUniverse3DView and the scrolling tree. The tree walks the categories in enum order, drawing
 * a branch header with its count and then one leaf per item. A close button is placed over the
 * bottom-right corner.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

/**
 * Mind map of work items: a root with one branch per category and the item titles as leaves.
 */
@Composable
fun CodeMindMapView(items: List<WorkCardItem>, onClose: () -> Unit) {
    // groupBy keeps items in their original order within each category. Empty categories get no
    // key at all.
    val groups = items.groupBy { it.category }
    // The chosen style is local and goes back to GRID each time the view enters composition.
    var style by remember { mutableStateOf(MapStyle.GRID) }
    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(NextGenColors.nightBg, NextGenColors.nightBgSoft)))
            .testTag("mind_map"),
    ) {
        // Content starts below the status bar plus an extra 88 dp top offset, with 16 dp side
        // margins.
        Column(Modifier.fillMaxSize().statusBarsPadding().padding(top = 88.dp, start = 16.dp, end = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The header count is the total of all items, not of the visible branch.
                Text("🧠 ${items.size} 条", Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // 网格 and 星际 keep the map below; 3D宇宙 shows the same items in the 3D page.
                MapStyle.entries.forEach { s ->
                    Text(s.label, Modifier.clickable { style = s }.padding(6.dp), color = if (s == style) NextGenColors.primary else Color.White)
                }
            }
            // In 3D mode the same item list goes to CodeUniverse3DView and the tree is not built.
            // The tree branch does not read style.
            if (style == MapStyle.UNIVERSE3D) CodeUniverse3DView(items = items)
            else Column(Modifier.verticalScroll(rememberScrollState())) {
                // Walking Category.entries gives a fixed branch order. The containsKey filter
                // means getValue below never meets a missing category.
                Category.entries.filter { groups.containsKey(it) }.forEach { cat ->
                    val leaves = groups.getValue(cat)
                    Spacer(Modifier.height(10.dp))
                    // A branch header is a short horizontal line, a dot and the label with the
                    // leaf count, for example "工作（3）" for three items.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.width(16.dp).height(2.dp).background(NextGenColors.primary))
                        Box(Modifier.size(10.dp).background(NextGenColors.primary, CircleShape))
                        Spacer(Modifier.width(6.dp))
                        Text("${cat.label}（${leaves.size}）", color = Color.White, fontWeight = FontWeight.SemiBold)
                    }
                    // The leaves are indented 30 dp under the header. An item's time is prefixed,
                    // followed by a space, only when it is not blank.
                    leaves.forEach { item ->
                        Row(Modifier.padding(start = 30.dp, top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.width(12.dp).height(1.dp).background(Color.White.copy(alpha = 0.4f)))
                            Text(
                                (if (item.timeText.isNotBlank()) item.timeText + " " else "") + item.title,
                                color = Color.White.copy(alpha = 0.85f),
                                modifier = Modifier.background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 3.dp),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
        // The close button is declared after the column, so it is drawn on top of the scrolling
        // tree.
        TextButton(onClick = onClose, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) { Text("关闭", color = Color.White) }
    }
}
