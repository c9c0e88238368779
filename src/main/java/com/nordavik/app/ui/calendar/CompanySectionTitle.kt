/*
 * Composable lazy-list item that draws the company section header from a title, the count of
 * filteredCompany items, the collapsed flag for colKey and a toggle that flips it.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.nordavik.app.data.model.WorkItem

internal class CompanySectionTitle(private val sectionNicknames: Map<String, String>, private val filteredCompany: List<WorkItem>, private val colKey: String, private val collapsedSections: SnapshotStateMap<String, Boolean>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A "company" entry in sectionNicknames replaces the built-in default title.
        val title = sectionNicknames["company"] ?: "\uD83D\uDCBC 公司工作"
        val size = filteredCompany.size
        val collapsed = isCollapsed(collapsedSections, colKey)
        // remember has no keys, so the toggle built on first composition is reused on every
        // recomposition.
        val toggle = remember { CompanyCollapseToggle(colKey, collapsedSections) }
        SectionTitle(title, size, collapsed, toggle)
    }
}
