/*
 * List key for a template: its id, or its hash code as a string when id is null.
 */
package com.nordavik.app.ui.settings

import com.nordavik.app.data.api.AiTemplateMeta

internal object AiTemplateIdKey : (AiTemplateMeta) -> Any {
    override fun invoke(it: AiTemplateMeta): Any = it.id ?: it.hashCode().toString()
}
