/*
 * Runs on-device recognition over each image path and joins the successful results into one
 * newline-separated string.
 */
package com.nordavik.app.viewmodel

import android.content.Context
import com.nordavik.app.recognize.LocalImageRecognizer
import java.io.File

/** 本地识别图片，换行拼接结果。 */
internal suspend fun CalendarViewModel.imageRecordLines(paths: List<String>, ctx: Context): String =
    buildString {
        for (p in paths) {
            val f = File(p)
            // Missing files are skipped silently.
            if (!f.exists()) continue
            val bmp = decodeSampledBitmap(f, 960)
            val r = LocalImageRecognizer.recognize(ctx, bmp)
            if (r.isSuccess) {
                // Adds a newline only between results, so there is no leading or trailing newline.
                if (isNotEmpty()) append("\n")
                append(r.getOrThrow())
            }
            bmp.recycle()
        }
    }
