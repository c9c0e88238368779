/*
 * Binds ItemAction.MOVE_WORK so that calling the returned lambda forwards it to the handler.
 */
package com.nordavik.app.ui.nextgen

private fun moveWorkAction(wrappedAction: (ItemAction) -> Unit): () -> Unit = {
  wrappedAction.invoke(ItemAction.MOVE_WORK)
}
