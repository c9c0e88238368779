/*
 * Picks a work item's preview text: text, else summary, else an empty string.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.model.WorkItem

internal object PreviewHeadTextSelector : (WorkItem) -> CharSequence {
    override fun invoke(item: WorkItem): CharSequence {
        return item.text ?: item.summary ?: ""
    }
}
