/*
 * Shows each daily report in the docs list as a card in a lazy list, and turns taps and long
 * presses into changes to state shared with the caller. A tap hands the report's docId and name to
 * onOpenReport. A long press puts the doc in menuDoc, which opens that row's menu. Each menu
 * choice clears menuDoc; Rename and Delete also fill editDoc and editName, or deleteTarget, for
 * other UI to act on.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.api.DailyReportDoc

/**
 * Being a Function1 over LazyListScope, an instance can be passed where a LazyColumn expects its
 * content lambda.
 */
internal class DailyReportLazyColumnContent(
    private val docs: MutableState<List<DailyReportDoc>>,
    private val menuDoc: MutableState<DailyReportDoc?>,
    private val onOpenReport: (String, String) -> Unit,
    private val editDoc: MutableState<DailyReportDoc?>,
    private val editName: MutableState<String>,
    private val deleteTarget: MutableState<DailyReportDoc?>,
) : Function1<LazyListScope, Unit> {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(lazyListScope: LazyListScope) {
        // The rows come from whatever list docs holds now, so a new list must be assigned to docs
        // to change them.
        val list = docs.value
        // Compose requires item keys to be unique, so two docs with the same docId in the list
        // cause an error.
        lazyListScope.items(
            list,
            key = { it.docId },
        ) { doc ->
            Box {
                // Active reports are highlighted, the others are shown faded
                val primaryContainer = if (doc.active) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp).combinedClickable(
                        onLongClick = { menuDoc.value = doc },
                        onClick = { onOpenReport(doc.docId, doc.name) },
                    ),
                    colors = CardDefaults.cardColors(containerColor = primaryContainer),
                ) {
                    Text(text = doc.name, modifier = Modifier.padding(16.dp))
                }

                // The menu is open only on the row whose docId equals menuDoc's, so at most one
                // menu shows, and clearing menuDoc closes it. Rename seeds editName with the
                // current name.
                DropdownMenu(expanded = menuDoc.value?.docId == doc.docId, onDismissRequest =
                    { menuDoc.value = null }) { DropdownMenuItem(text = { Text("Rename") },
                    onClick = {
                        menuDoc.value = null
                        editDoc.value = doc
                        editName.value = doc.name
                    }); DropdownMenuItem(text = { Text("Delete") },
                    onClick = {
                        menuDoc.value = null
                        deleteTarget.value = doc
                    }); DropdownMenuItem(text = { Text("Cancel") },
                    onClick = { menuDoc.value = null }) }
            }
        }
    }
}
