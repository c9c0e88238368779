/*
 * Renders a filter panel that writes the user's choices straight into MutableState holders owned
 * by the caller: a scope key ("all", "company" or "personal") and a date-range key ("month",
 * "today" or "custom"). Picking the custom range also sets showDatePicker, which the caller must
 * observe to show a picker that fills customDates. This panel only reads customDates, to summarize
 * it. Each chip's selected flag comes from comparing strings, so a state value outside these keys
 * leaves every chip in that row unselected.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.DailyReportFilters(
    fillScope: MutableState<String>,
    dateRange: MutableState<String>,
    showDatePicker: MutableState<Boolean>,
    customDates: MutableState<Set<String>>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("🎯 填报选项", fontWeight = FontWeight.Bold)

        Spacer(Modifier.height(8.dp))

        Text("填报类型", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(4.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FilterChip(
                selected = fillScope.value == "all",
                onClick = remember { { fillScope.value = "all" } },
                label = { Text("全部") },
            )
            FilterChip(
                selected = fillScope.value == "company",
                onClick = remember { { fillScope.value = "company" } },
                label = { Text("公司") },
            )
            FilterChip(
                selected = fillScope.value == "personal",
                onClick = remember { { fillScope.value = "personal" } },
                label = { Text("个人") },
            )
        }

        Spacer(Modifier.height(10.dp))
        Text("日期范围", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(4.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FilterChip(
                selected = dateRange.value == "month",
                onClick = remember { { dateRange.value = "month" } },
                label = { Text("本月") },
            )
            FilterChip(
                selected = dateRange.value == "today",
                onClick = remember { { dateRange.value = "today" } },
                label = { Text("今天") },
            )
            FilterChip(
                selected = dateRange.value == "custom",
                onClick = remember {
                    {
                        dateRange.value = "custom"
                        showDatePicker.value = true
                    }
                },
                label = { Text("自定义") },
            )
        }

        // 自定义：显示已选天数 + 打开日期选择器
        if (dateRange.value == "custom") {
            Spacer(Modifier.height(6.dp))
            // The set is sorted lexicographically as strings before joining. For example, entries
            // "b" and "a" give the count 2, followed by "a,b".
            val txt = if (customDates.value.isEmpty()) "请点「选择日期」"
                      else "已选 ${customDates.value.size} 天：" +
                           customDates.value.sorted().joinToString(",")
            Text(txt, color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(4.dp))
            // Reopens the picker without touching dateRange. The label changes as soon as
            // customDates holds at least one entry.
            OutlinedButton(
                onClick = remember { { showDatePicker.value = true } },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(if (customDates.value.isEmpty()) "选择日期" else "重新选择日期")
            }
        }
    }
}
