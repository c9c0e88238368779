package com.nordavik.app.ui.nextgen

import java.time.LocalDate

internal class ConfirmMediaRecordAction(private val activity: NextGenMainActivity, private val
    dataViewModel: NextGenDataViewModel, private val selectedDate: LocalDate) : Function3<String,
    String, String, Unit> {
  public override fun invoke(type: String, text: String, startTime: String) {
    // Previews are captured before the state below is reset.
    val aiPayload: List<Map<String, String>>? = if (activity.aiPreviews
        .value.isNotEmpty()) activity.aiPreviews.value else null
    activity.ocrShowConfirm.value = false
    activity.ocrText.value = null
    activity.aiPreviews.value = emptyList()
    // LocalDate.toString gives the ISO yyyy-MM-dd form.
    // Source is always "image" here, whatever type says.
    dataViewModel.confirmMediaRecord(text, selectedDate.toString(), type, startTime, "image", aiPayload, false)
  }
}
