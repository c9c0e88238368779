/*
 * Orders work cards by their timeText values via compareValues, which places nulls first.
 */
package com.nordavik.app.ui.nextgen.timeline

private class WorkCardTimeTextComparator : Comparator<WorkCardItem> {
    override fun compare(a: WorkCardItem, b: WorkCardItem): Int = compareValues(a.timeText, b.timeText)
}
