/*
 * Builds the lazy-list body of a space management screen. It emits a heading, three fixed-section
 * nickname items, a second heading, then either a placeholder or one card per custom section, and
 * ends with a spacer. The class is itself a function of LazyListScope, so it can be passed
 * wherever a LazyListScope lambda is expected. All editable values live in MutableState holders
 * owned by the caller. The custom-section callbacks write back into sections and nickCustoms, so
 * changes show up on the next composition.
 */
package com.nordavik.app.ui.space

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nordavik.app.data.model.CustomSectionInfo

/**
 * SpaceManageScreen 中 LazyColumn 的内容：固定分区的昵称设置，以及自定义分区列表。
 */
internal class SpaceManageLazyContent(
    private val onSaveNicknames: (Map<String, String>) -> Unit,
    private val sectionNicknames: Map<String, String>,
    private val nickCompany: MutableState<String>,
    private val nickPersonal: MutableState<String>,
    private val nickChat: MutableState<String>,
    private val sections: MutableState<List<CustomSectionInfo>>,
    private val onSaveSection: (Map<String, Any?>) -> Unit,
    private val onDeleteSection: (String) -> Unit,
    private val nickCustoms: MutableState<Map<String, String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { Text("分区昵称", style = MaterialTheme.typography.titleMedium) }
        scope.item { with(CompanySectionItem(onSaveNicknames, sectionNicknames, nickCompany)) { invoke() } }
        scope.item { with(PersonalSectionItem(onSaveNicknames, sectionNicknames, nickPersonal)) { invoke() } }
        scope.item { with(ChatSectionItem(onSaveNicknames, sectionNicknames, nickChat)) { invoke() } }
        scope.item { Text("自定义分区", style = MaterialTheme.typography.titleMedium) }
        // Reading sections.value inside the builder ties the item set to that state, and the empty
        // check picks between a single placeholder item and per-section items.
        val sectionsList = sections.value
        if (sectionsList.isEmpty()) {
            scope.item { Text("暂无自定义分区") }
        } else {
            // The list key is the section key, or its hashCode when the key is null; lazy-list
            // keys must be unique, so two sections sharing a key cannot be listed together.
            scope.items(sectionsList, key = { it.key ?: it.hashCode() }) { section ->
                // 没有 key 的分区不显示
                val key = section.key ?: return@items
                val sectionNick = nickCustoms.value[key] ?: ""
                // Cached per key; it reads nickCustoms.value when called, so it merges into
                // the latest map, not the one seen at creation.
                val onNickChange = remember(key) {
                    { value: String ->
                        nickCustoms.value = nickCustoms.value + (key to value)
                    }
                }
                // The "key" entry is added last, so it overrides any "key" the card supplies:
                // {"name" to "A"} becomes {"name" to "A", "key" to key}.
                val onSave = remember(onSaveSection, key, section) {
                    { fields: Map<String, Any?> ->
                        onSaveSection(fields + ("key" to key))
                    }
                }
                // The lambda captures the state holders rather than their values, so filtering and
                // removal act on the current list and map; the external callback runs before local
                // state is pruned.
                val onDelete = remember(onDeleteSection, key) {
                    {
                        onDeleteSection(key)
                        sections.value = sections.value.filter { it.key != key }
                        nickCustoms.value = nickCustoms.value - key
                    }
                }
                CustomSectionCard(section, sectionNick, onNickChange, onSave, onDelete)
            }
        }
        // Leaves 24 dp of blank space after the last item.
        scope.item { Spacer(Modifier.height(24.dp)) }
    }
}

/** 固定分区的昵称输入框，修改后连同其余昵称一起保存 */
@Composable
private fun NicknameItem(
    sectionKey: String,
    nickname: MutableState<String>,
    sectionNicknames: Map<String, String>,
    onSaveNicknames: (Map<String, String>) -> Unit,
) {
    // Every keystroke updates the local state and saves the whole nickname map with this entry
    // replaced; for example, {"company" to "A"} saved with "B" yields {"company" to "B"}.
    OutlinedTextField(
        value = nickname.value,
        onValueChange = { value ->
            nickname.value = value
            onSaveNicknames(sectionNicknames + (sectionKey to value))
        },
        singleLine = true,
    )
}
