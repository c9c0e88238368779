/*
 * Button label that shows a saving text while the shared saving flag is true, and the save prompt
 * otherwise.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveAiProfileLabel(
    private val aiProfileSaving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (aiProfileSaving.value) "保存中…" else "💾 保存画像")
    }
}
