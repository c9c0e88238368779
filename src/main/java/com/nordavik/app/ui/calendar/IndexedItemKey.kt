/*
 * Turns an item key function into an index key: it looks up items[p1] and returns that item's key,
 * and an index out of range throws.
 */
package com.nordavik.app.ui.calendar

class IndexedItemKey(
    private val key: kotlin.Function1<kotlin.Any?, kotlin.Any?>,
    private val items: kotlin.collections.List<kotlin.Any?>
) : kotlin.Function1<kotlin.Int, kotlin.Any?> {
  override operator fun invoke(p1: kotlin.Int): kotlin.Any? {
    return key(items[p1])
  }
}
