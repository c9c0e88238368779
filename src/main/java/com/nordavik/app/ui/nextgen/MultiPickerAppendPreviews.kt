/*
 * Appends preview maps to the activity's AI previews on the UI thread, so callers may run on any
 * thread; an empty list leaves the state unassigned.
 */
package com.nordavik.app.ui.nextgen

private class MultiPickerAppendPreviews(
    private val activity: NextGenMainActivity
) : (List<Map<String, String>>) -> Unit {
    override fun invoke(previews: List<Map<String, String>>) {
        activity.runOnUiThread {
            if (previews.isNotEmpty()) activity.aiPreviews.value = activity.aiPreviews.value + previews
        }
    }
}
