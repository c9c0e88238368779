/*
 * Starts a QR scan from the add menu. The menu is closed first. The camera permission then decides
 * whether the scanner opens directly or the permission request launcher runs instead.
 */
package com.nordavik.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat

import com.journeyapps.barcodescanner.CaptureActivity

class StartQrScan(
    private val context: Context,
    private val qrScannerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val qrCamPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val addMenuOpen: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        addMenuOpen.value = false
        // Scan right away if the camera is allowed, otherwise ask for the permission first
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The scanner screen is the barcode library's CaptureActivity, and its result comes
            // back through qrScannerLauncher.
            qrScannerLauncher.launch(Intent(context, CaptureActivity::class.java))
        } else {
            // This call only requests the permission; whatever follows a grant happens in that
            // launcher's callback, not here.
            qrCamPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
}
