/*
 * Orders AiMemoryItem values by ts, ascending, using compareValues, which places a null before any
 * non-null value.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.model.AiMemoryItem

class AiMemoryTsComparator<T> : Comparator<AiMemoryItem> {
    override fun compare(left: AiMemoryItem, right: AiMemoryItem): Int {
        return compareValues(left.ts, right.ts)
    }
}
