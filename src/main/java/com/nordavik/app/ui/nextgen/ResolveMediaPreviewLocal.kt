/*
 * Runs previewMediaItems on the IO dispatcher, then hands the list to the callback in the calling
 * coroutine's context.
 */
package com.nordavik.app.ui.nextgen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun NextGenDataViewModel.resolveMediaPreviewLocal(
    rawInput: String,
    singleRecordMode: Boolean,
    callback: (List<Map<String, String>>) -> Unit,
) {
    callback(withContext(Dispatchers.IO) { previewMediaItems(rawInput, singleRecordMode) })
}
