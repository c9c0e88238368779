/*
 * Renders the form for adding a work entry by hand: a gradient header with a close button, a
 * two-way category choice, content and location fields, a start–end time pair, and Cancel/Save
 * buttons. It holds no form data of its own; the caller passes a MutableState for each value, and
 * every field writes its edits straight into that holder, so the caller sees changes live and must
 * keep the holders alive across recompositions. Category is stored as the literal string "company"
 * or "personal", while the chip text comes from the caller's labels. Both the close icon and
 * Cancel call onDismiss, and Save stays disabled until the content has non-blank text.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 手动录入工作对话框的内容。
 * 包含：标题、类别选择、内容输入、地点输入、时间段输入、取消与保存按钮。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DayViewAddDialogContent(
    onDismiss: () -> Unit,
    selectedType: MutableState<String>,
    companyLabel: String,
    personalLabel: String,
    text: MutableState<String>,
    location: MutableState<String>,
    startTime: MutableState<String>,
    endTime: MutableState<String>,
    onSave: (String, String, String, String, String) -> Unit
) {
    // The column scrolls when the form is taller than the space the dialog gets, for example on a
    // short screen. The scroll state is remembered, so the position survives recomposition.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .padding(20.dp)
            .verticalScroll(scrollState)
    ) {
        // The gradient is rebuilt from the theme on each composition, so it follows theme changes.
        // It fades from full primary at the top to 68% alpha at the bottom.
        val headerBrush = Brush.verticalGradient(
            listOf(
                MaterialTheme.colorScheme.primary,
                MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
                MaterialTheme.colorScheme.primary.copy(alpha = 0.68f)
            )
        )
        // Modifier order matters here: clip comes before background so the gradient gets rounded
        // corners, and padding comes after background so the inset area is still filled with
        // colour.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(headerBrush)
                .padding(horizontal = 16.dp, vertical = 14.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 4×18dp white bar serves as a visual accent before the title.
                Box(
                    Modifier
                        .width(4.dp)
                        .height(18.dp)
                        .background(Color.White.copy(alpha = 0.92f), RoundedCornerShape(2.dp))
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    "手动录入工作",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The weighted spacer takes all leftover row width, which pushes the close button
                // to the right edge.
                Spacer(Modifier.weight(1.0f))
                // This does the same as Cancel: it only calls onDismiss and does not reset any
                // state holder.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        // ===== 类别选择行 =====
        Text(
            "类别",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(6.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A chip is selected only when the state equals its exact string. If the caller starts
            // with any other value, such as an empty string, neither chip shows as selected or
            // gets a check icon until one is tapped.
            FilterChip(
                selected = selectedType.value == "company",
                onClick = { selectedType.value = "company" },
                label = { Text(companyLabel) },
                leadingIcon = if (selectedType.value == "company") {
                    { Icon(Icons.Default.Check, contentDescription = null) }
                } else null
            )
            // Tapping overwrites the shared state, so the two chips stay mutually exclusive
            // without any extra bookkeeping.
            FilterChip(
                selected = selectedType.value == "personal",
                onClick = { selectedType.value = "personal" },
                label = { Text(personalLabel) },
                leadingIcon = if (selectedType.value == "personal") {
                    { Icon(Icons.Default.Check, contentDescription = null) }
                } else null
            )
        }
        Spacer(Modifier.height(12.dp))

        // ===== 内容输入 =====
        // The field is not single-line, so content can span several lines starting from a 120dp
        // minimum height.
        val contentModifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp)

        // remember has no key, so the lambda keeps writing to the holder passed in on first
        // composition. Callers should keep passing that same MutableState instance.
        val onContentChanged = remember {
            { it: String -> text.value = it }
        }
        // The field is controlled: it shows only text.value. If the change handler did not write
        // back, typed characters would never appear.
        OutlinedTextField(
            value = text.value,
            onValueChange = onContentChanged,
            modifier = contentModifier,
            textStyle = MaterialTheme.typography.bodyMedium,
            label = { Text("工作内容") },
            placeholder = { Text("请输入工作内容") }
        )
        Spacer(Modifier.height(12.dp))

        // ===== 地点输入 =====
        val onLocationChanged = remember {
            { it: String -> location.value = it }
        }
        // Location may be left empty; nothing here checks it, and the placeholder only hints that
        // it is optional.
        OutlinedTextField(
            value = location.value,
            onValueChange = onLocationChanged,
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.bodyMedium,
            label = { Text("地点") },
            placeholder = { Text("可空") },
            leadingIcon = { Icon(Icons.Default.LocationOn, contentDescription = null) }
        )
        Spacer(Modifier.height(12.dp))

        // ===== 时间段输入 =====
        Text(
            "时间段（24小时制，可空）",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Both time fields use weight 1, so they split the width left over after the separator
        // text equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 58dp minimum height keeps both time fields the same height even with the larger
            // 20sp bold text.
            val startTimeModifier = Modifier
                .weight(1.0f)
                .heightIn(min = 58.dp)
            val startTimeStyle = MaterialTheme.typography.titleLarge.copy(
                fontSize = 20.sp, fontWeight = FontWeight.Bold
            )

            // Like the other change handlers, this is remembered without a key and captures the
            // first startTime holder.
            val onStartTimeChanged = remember {
                { it: String -> startTime.value = it }
            }
            // The field takes any string; the "09:00" placeholder only hints at 24-hour format. No
            // parsing or range check happens here, so text such as "9" or "25:99" reaches the save
            // action as typed.
            OutlinedTextField(
                value = startTime.value,
                onValueChange = onStartTimeChanged,
                modifier = startTimeModifier,
                textStyle = startTimeStyle,
                label = { Text("开始") },
                placeholder = { Text("09:00") },
                leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                singleLine = true
            )
            // The separator text is padded by 4dp on each side and is not weighted, so it keeps
            // its natural width between the fields.
            Text(
                " 至 ",
                modifier = Modifier.padding(horizontal = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )

            val endTimeModifier = Modifier
                .weight(1.0f)
                .heightIn(min = 58.dp)
            val endTimeStyle = MaterialTheme.typography.titleLarge.copy(
                fontSize = 20.sp, fontWeight = FontWeight.Bold
            )

            // This captures the first endTime holder, the same way as the start handler.
            val onEndTimeChanged = remember {
                { it: String -> endTime.value = it }
            }
            OutlinedTextField(
                value = endTime.value,
                onValueChange = onEndTimeChanged,
                modifier = endTimeModifier,
                textStyle = endTimeStyle,
                label = { Text("结束") },
                placeholder = { Text("18:00") },
                leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                singleLine = true
            )
        }
        Spacer(Modifier.height(12.dp))

        // ===== 取消 / 保存按钮行 =====
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ) {
            // Cancel leaves every state holder unchanged. Whether the values are cleared before
            // the next open depends on the caller.
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
            Spacer(Modifier.width(8.dp))

            // The action is remembered and keyed only on onSave, but it reads each state's value
            // at click time, so it always saves the latest edits rather than the values from when
            // it was created. It passes category, content, location, start, end (trimmed), as the
            // add-item handler takes them.
            val saveClick = remember(onSave) { AddDialogSave(onSave, text, selectedType, location, startTime, endTime) }
            // enabled is re-evaluated on each recomposition from text.value. Content of only
            // spaces, such as "   ", keeps Save disabled, while an empty location or empty times
            // never block it.
            Button(
                onClick = saveClick,
                enabled = text.value.isNotBlank()
            ) {
                Text("保存")
            }
        }
    }
}
