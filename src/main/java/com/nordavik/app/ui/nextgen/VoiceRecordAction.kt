/*
 * Calls voiceRecord with the path and sends the reported text through ResolveMediaPreviewAction,
 * so a blank result reaches cb as an empty string.
 */
package com.nordavik.app.ui.nextgen

internal class VoiceRecordAction(private val dataViewModel: NextGenDataViewModel) :
    Function2<String, Function1<String, Unit>, Unit> {
  public override fun invoke(path: String, cb: Function1<String, Unit>): Unit =
      dataViewModel.voiceRecord(path) { text -> ResolveMediaPreviewAction(dataViewModel, cb)(text) }
}
