/*
 * Orders day items by ascending position; equal positions compare as equal.
 */
package com.nordavik.app.data.local

/** 按 position 升序排列 */
internal class DayPositionComparator : Comparator<DayItemEntity> {
    override fun compare(a: DayItemEntity, b: DayItemEntity): Int =
        compareValues(a.position, b.position)
}
