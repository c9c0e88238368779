/*
 * Save action for a built-in section card. It rebuilds the nickname map for the fixed keys
 * company, personal and chat, using the trimmed draft for this card's key, then publishes the map,
 * reports the nickname and ends editing.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

internal class BuiltinSectionCardSave(private val key: String, private val sectionNicknames: Map<String, String>, private val onSaveNicknames: (Map<String, String>) -> Unit, private val onNickChange: (String) -> Unit, private val tmp: MutableState<String>, private val editing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // 保存 key → 昵称映射，只保留非空的昵称
        val updated = mapOf(
            "company"  to (if (key == "company")  tmp.value.trim() else sectionNicknames["company"]  ?: ""),
            "personal" to (if (key == "personal") tmp.value.trim() else sectionNicknames["personal"] ?: ""),
            "chat"     to (if (key == "chat")     tmp.value.trim() else sectionNicknames["chat"]     ?: ""),
        ).filterValues { it.isNotEmpty() }
        // For key "chat", tmp " Bot " and existing {company: "Work"}, the map is {company: "Work",
        // chat: "Bot"}, and personal drops out as empty.
        onSaveNicknames(updated)
        // A blank draft still sends an empty string here, even though the map drops that key.
        onNickChange(tmp.value.trim())
        editing.value = false
    }
}
