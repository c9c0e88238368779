/*
 * Formats a memory item as a fixed prefix followed by at most 60 characters of its text.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.model.AiMemoryItem

object MemoryLineMapper : (AiMemoryItem) -> CharSequence {
    override fun invoke(it: AiMemoryItem): CharSequence {
        return "\u00B7 " + it.text.take(60)
    }
}
