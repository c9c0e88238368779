package com.nordavik.app.ui.nextgen

// Hands the recognised text on once the previews are resolved; the previews themselves are ignored.
internal class ResolveMediaPreviewCallback(private val cb: Function1<String, Unit>, private val
    text: String) : Function1<List<Map<String, String>>, Unit> {
  /**
   * pre is discarded; cb always gets the text captured at construction.
   */
  public override fun invoke(pre: List<Map<String, String>>): Unit = cb(text)
}
