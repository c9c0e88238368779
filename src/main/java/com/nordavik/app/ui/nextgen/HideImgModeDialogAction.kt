/*
 * Closes the image-mode dialog by setting the activity's showImgModeDialog to false.
 */
package com.nordavik.app.ui.nextgen

internal class HideImgModeDialogAction(private val activity: NextGenMainActivity) : Function0<Unit>
    {
  public override fun invoke() {
    activity.showImgModeDialog.value = false
  }
}
