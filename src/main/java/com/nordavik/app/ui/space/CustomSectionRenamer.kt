/*
 * Builds a save payload that renames one custom section, keeping its emoji, color and title_re and
 * substituting defaults where those are null.
 */
package com.nordavik.app.ui.space

import com.nordavik.app.data.model.CustomSectionInfo

internal class CustomSectionRenamer(
    private val onSaveSection: (Map<String, Any>) -> Unit,
    private val k: String,
    private val cs: CustomSectionInfo,
) : (String) -> Unit {
    override fun invoke(newName: String) {
        // show_in_panel is sent as true on every rename.
        onSaveSection(mapOf(
            "key" to k, "label" to newName,
            "emoji" to (cs.emoji ?: "📌"),
            "color" to (cs.color ?: "#3B82F6"),
            "title_re" to (cs.titleRe ?: ""),
            "show_in_panel" to true,
        ))
    }
}
