/*
 * Replaces the activity's AI previews on the calling thread; an empty list keeps the existing
 * ones.
 */
package com.nordavik.app.ui.nextgen

private class MultiPickerReplacePreviews(
    private val activity: NextGenMainActivity
) : (List<Map<String, String>>) -> Unit {
    override fun invoke(previews: List<Map<String, String>>) {
        if (previews.isNotEmpty()) activity.aiPreviews.value = previews
    }
}
