/*
 * Stores the chosen ocrMode before it closes the dialog, then launches the multi-picker for any
 * image type.
 */
package com.nordavik.app.ui.nextgen

internal class SelectImageModeAction(private val activity: NextGenMainActivity) : Function1<String,
    Unit> {
  public override fun invoke(mode: String) {
    activity.ocrMode.value = mode
    activity.showImgModeDialog.value = false
    activity.multiPickerLauncher.launch("image/*")
  }
}
