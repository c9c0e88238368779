/*
 * Replaces the activity's AI previews directly on the calling thread, and ignores an empty list so
 * earlier previews remain.
 */
package com.nordavik.app.ui.nextgen

private class OcrReplacePreviews(
    private val activity: NextGenMainActivity
) : (List<Map<String, String>>) -> Unit {
    override fun invoke(previews: List<Map<String, String>>) {
        if (previews.isNotEmpty()) activity.aiPreviews.value = previews
    }
}
