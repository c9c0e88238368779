package com.nordavik.app.ui.calendar

import java.time.LocalDate

/** Content type function: reads the item at the index and always returns null */
private class IndexedItemContentType(
    private val items: List<LocalDate>,
) : (Int) -> Any? {
    /**
     * The item read only checks bounds. Every index returns null, so all items share one content
     * type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
