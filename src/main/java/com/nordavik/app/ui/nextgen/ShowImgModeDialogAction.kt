/*
 * Opens the image-mode dialog by setting the activity's showImgModeDialog to true.
 */
package com.nordavik.app.ui.nextgen

internal class ShowImgModeDialogAction(private val activity: NextGenMainActivity) : Function0<Unit>
    {
  public override fun invoke() {
    activity.showImgModeDialog.value = true
  }
}
