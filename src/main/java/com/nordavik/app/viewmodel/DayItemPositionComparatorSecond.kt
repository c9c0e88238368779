/*
 * Orders day item entities by position, smallest first, exactly like DayItemPositionComparator;
 * visible only inside this file.
 */
package com.nordavik.app.viewmodel

import kotlin.comparisons.compareValues

private class DayItemPositionComparatorSecond : Comparator<com.nordavik.app.data.local.DayItemEntity> {
    override fun compare(a: com.nordavik.app.data.local.DayItemEntity, b: com.nordavik.app.data.local.DayItemEntity): Int {
        return compareValues(a.position, b.position)
    }
}
