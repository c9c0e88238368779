/*
 * Shows the personal built-in section card as a lazy list item, feeding it the current personal
 * nickname, a remembered saver bound to that state, and the shared nickname map and save callback.
 */
package com.nordavik.app.ui.space

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class PersonalSectionItem(
    private val onSaveNicknames: (Map<String, String>) -> Unit,
    private val sectionNicknames: Map<String, String>,
    private val nickPersonal: MutableState<String>,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        BuiltinSectionCard("🏠", "个人工作", "personal",
            nickPersonal.value,
            remember { PersonalNicknameSaver(nickPersonal) },
            onSaveNicknames,
            sectionNicknames)
    }
}
