package com.nordavik.app.ui.calendar

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class ImagePickAction(
    private val imageLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // Opens a content picker filtered to any image MIME type.
        imageLauncher.launch("image/*")
    }
}
