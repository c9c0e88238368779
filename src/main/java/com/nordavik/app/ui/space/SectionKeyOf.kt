/*
 * Gives a section's key, or its hash code as text when the key is null.
 */
package com.nordavik.app.ui.space

import com.nordavik.app.data.model.CustomSectionInfo

private object SectionKeyOf : (CustomSectionInfo) -> String {
    override fun invoke(it: CustomSectionInfo): String = it.key ?: it.hashCode().toString()
}
