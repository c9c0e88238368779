/*
 * Resolves previews for non-blank text, then reports that same text to cb; the previews are
 * discarded.
 */
package com.nordavik.app.ui.nextgen

internal class ResolveMediaPreviewAction(private val dataViewModel: NextGenDataViewModel, private
    val cb: Function1<String, Unit>) : Function1<String, Unit> {
  public override fun invoke(text: String) {
    if (text.isNotBlank()) {
      dataViewModel.resolveMediaPreviewLocal(text) { pre -> ResolveMediaPreviewCallback(cb,
          text)(pre) }
    } else {
      // Blank input such as "   " skips resolution, and cb receives an empty string.
      cb("")
    }
  }
}
