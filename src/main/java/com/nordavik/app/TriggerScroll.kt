package com.nordavik.app

import androidx.compose.runtime.MutableState

/**
 * Asks the day view to scroll to [section]. The stamp (low bits of the millisecond clock) makes a repeated request
 * for the same section differ from the previous one.
 */
fun MutableState<in Pair<String, Int>>.triggerScroll(section: String) {
    value = section to System.currentTimeMillis().toInt()
}

@JvmName("triggerScrollOf")
fun triggerScroll(autoScrollState: MutableState<in Pair<String, Int>>, section: String) = autoScrollState.triggerScroll(section)
