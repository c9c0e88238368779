/*
 * Turns free text into preview records, each a string map with type, summary, detail, location,
 * start_time and end_time. When the server key is off and a custom key is set, parsing runs on the
 * device and single-record mode can merge the results into one record. Otherwise the text goes to
 * the media preview endpoint. Every failure returns an empty list rather than throwing.
 */
package com.nordavik.app.ui.nextgen

import android.util.Log

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.MediaPreviewRequest
import com.nordavik.app.viewmodel.localDeepSeekRecognize

import java.time.LocalDate

internal suspend fun NextGenDataViewModel.previewMediaItems(
    text: String,
    singleRecordMode: Boolean,
): List<Map<String, String>> {
    // Blank input returns at once, before any parsing or request.
    if (text.isBlank()) return emptyList()
    val useCustom = !aiUseServerKey && !aiCustomApiKey.isNullOrBlank()
    if (useCustom) {
        // Any exception from local recognition becomes an empty list, so the call returns no
        // items.
        val parsed = try {
            localDeepSeekRecognize(aiCustomApiKey, text)
        } catch (e: Exception) {
            emptyList()
        }
        val items = parsed.map {
            mapOf(
                "type" to it.type,
                "summary" to it.summary,
                "detail" to it.detail,
                "location" to it.location,
                "start_time" to it.startTime,
                "end_time" to it.endTime,
            )
        }
        // Single-record mode folds every parsed item into the first one
        if (singleRecordMode && items.size > 1) {
            val base = items.first()
            // The detail is the first item's detail, then each later trimmed non-blank detail,
            // then the raw input, all separated by blank lines. For example, details "A", " B "
            // and "" with text "t" give A, a blank line, B, a blank line, then t.
            val mergedDetail = buildString {
                append(base["detail"].orEmpty())
                val rest = items.drop(1).mapNotNull { it["detail"]?.trim()?.takeIf { d -> d.isNotEmpty() } }
                if (rest.isNotEmpty()) {
                    if (isNotEmpty()) append("\n\n")
                    append(rest.joinToString("\n\n"))
                }
                if (text.isNotBlank()) {
                    if (isNotEmpty()) append("\n\n")
                    append(text)
                }
            }
            return listOf(
                mapOf(
                    "type" to (base["type"] ?: "company"),
                    "summary" to (base["summary"] ?: text.trim().lineSequence().firstOrNull().orEmpty()),
                    "detail" to mergedDetail,
                    "location" to (base["location"] ?: ""),
                    "start_time" to (base["start_time"] ?: ""),
                    "end_time" to (base["end_time"] ?: ""),
                )
            )
        }
        return items
    }
    // Without a stored token no request is made and the result is empty.
    val token = tokenManager.getToken() ?: return emptyList()
    return try {
        // LocalDate.now() prints as yyyy-MM-dd, so the path changes each day.
        val path = "/media/nextgen_parse_${LocalDate.now()}"
        val rs = ApiClient.mediaApi.reparsePreview(
            MediaPreviewRequest(path, text),
            "Bearer $token"
        )
        if (!rs.isSuccessful) {
            Log.w("NextGenAIParse", "media-preview HTTP ${rs.code()} body=${rs.errorBody()?.string()}")
            emptyList()
        } else {
            // A null body or null parsedItems yields an empty list, and single-record merging is
            // never applied on this path.
            rs.body()?.parsedItems.orEmpty()
        }
    } catch (e: Exception) {
        emptyList()
    }
}
