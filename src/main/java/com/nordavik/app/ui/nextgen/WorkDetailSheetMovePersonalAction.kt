/*
 * Binds ItemAction.MOVE_PERSONAL so that calling the returned lambda forwards it to the handler.
 */
package com.nordavik.app.ui.nextgen

private fun movePersonalAction(wrappedAction: (ItemAction) -> Unit): () -> Unit = {
  wrappedAction.invoke(ItemAction.MOVE_PERSONAL)
}
