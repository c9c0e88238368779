/*
 * Deletes one custom section: it reports the key to the callback, then drops that key from the
 * local section list and nickname map.
 */
package com.nordavik.app.ui.space

import com.nordavik.app.data.model.CustomSectionInfo
import androidx.compose.runtime.MutableState

private class CustomSectionDeleter(
    private val onDeleteSection: (String) -> Unit,
    private val k: String,
    private val sections: MutableState<List<CustomSectionInfo>>,
    private val nickCustoms: MutableState<Map<String, String>>,
) : () -> Unit {
    override fun invoke() {
        onDeleteSection(k)
        // Every section with a matching key is removed; a key that is absent leaves both states
        // with equal contents.
        sections.value = sections.value.filter { s -> s.key != k }
        nickCustoms.value = nickCustoms.value - k
    }
}
