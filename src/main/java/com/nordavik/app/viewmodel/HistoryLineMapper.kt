/*
 * Formats a history message as one of two fixed labels, chosen by whether role equals "user", then
 * a separator, then at most 80 characters of content.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.model.AIHistoryMsg

object HistoryLineMapper : (AIHistoryMsg) -> CharSequence {
    override fun invoke(it: AIHistoryMsg): CharSequence {
        return (if (it.role == "user") "\u7528\u6237" else "\u52A9\u624B") + "\uff1A" + it.content.take(80)
    }
}
