/*
 * Wraps opening an existing template for editing as a callback that marks the editor as not new,
 * then launches AiTemplateLoadAction to fill the editing state, reporting through the toast.
 */
package com.nordavik.app.ui.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EditTemplateAction(
    private val scope: CoroutineScope,
    private val isNew: androidx.compose.runtime.MutableState<Boolean>,
    private val template: com.nordavik.app.data.api.AiTemplateMeta,
    private val editing: androidx.compose.runtime.MutableState<com.nordavik.app.data.api.AiTemplateDetail?>,
    private val toast: androidx.compose.runtime.MutableState<String>
) : Function0<Unit> {
    override fun invoke(): Unit {
        // This is set synchronously, before the load starts, so the flag is already false when the
        // editing state is filled.
        isNew.value = false
        scope.launch { AiTemplateLoadAction(template, editing, toast)(this) }
    }
}
