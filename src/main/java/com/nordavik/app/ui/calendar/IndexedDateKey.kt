package com.nordavik.app.ui.calendar

import java.time.LocalDate

/** Item key: applies the key function to the index and the item at that index */
private class IndexedDateKey(
    private val key: (Int, LocalDate) -> Any,
    private val items: List<LocalDate>,
) : (Int) -> Any {
    /**
     * The key combines the index with the date at that index. An index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
