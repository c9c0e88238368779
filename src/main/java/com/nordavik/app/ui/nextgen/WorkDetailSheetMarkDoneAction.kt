/*
 * Binds ItemAction.MARK_DONE so that calling the returned lambda forwards it to the handler.
 */
package com.nordavik.app.ui.nextgen

private fun markDoneAction(wrappedAction: (ItemAction) -> Unit): () -> Unit = {
  wrappedAction.invoke(ItemAction.MARK_DONE)
}
