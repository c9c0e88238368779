/*
 * Stores a nickname under one custom section key by assigning a fresh map, overwriting any earlier
 * entry for that key.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

private class CustomNicknameSaver(
    private val k: String,
    private val nickCustoms: MutableState<Map<String, String>>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nickCustoms.value = nickCustoms.value + (k to it)
    }
}
