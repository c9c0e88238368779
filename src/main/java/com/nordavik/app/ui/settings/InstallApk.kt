/*
 * Opens a local APK with the system installer through a content URI built by FileProvider.
 */
package com.nordavik.app.ui.settings

import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

internal suspend fun installApk(appCtx: Context, targetFile: File) {
    // getUriForFile throws IllegalArgumentException if no provider uses this authority or the file
    // lies outside its configured paths.
    val uri = FileProvider.getUriForFile(
        appCtx,
        "${appCtx.packageName}.fileprovider",
        targetFile
    )
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the URI, and NEW_TASK is needed when appCtx is
        // not an Activity.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
    }
    appCtx.startActivity(intent)
}
