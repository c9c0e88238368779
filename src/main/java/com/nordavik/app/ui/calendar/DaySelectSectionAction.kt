/*
 * Callable that writes its key into the shared section state, which the confirm action later
 * reads.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

/** 章节选择切换：将当前章节设为 key */
internal class DaySelectSectionAction(
    private val key: String,
    private val cSection: MutableState<String>
) : () -> Unit {
    override fun invoke() { cSection.value = key }
}
