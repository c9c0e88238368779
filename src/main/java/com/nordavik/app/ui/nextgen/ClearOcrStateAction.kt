/*
 * Resets the activity's OCR state: hides the confirmation, drops the recognised text and empties
 * the previews.
 */
package com.nordavik.app.ui.nextgen

internal class ClearOcrStateAction(private val activity: NextGenMainActivity) : Function0<Unit> {
  public override fun invoke() {
    activity.ocrShowConfirm.value = false
    activity.ocrText.value = null
    activity.aiPreviews.value = emptyList()
  }
}
