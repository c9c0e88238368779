/*
 * Binds ItemAction.DELETE so that calling the returned lambda forwards it to the handler.
 */
package com.nordavik.app.ui.nextgen

private fun deleteAction(wrappedAction: (ItemAction) -> Unit): () -> Unit = {
  wrappedAction.invoke(ItemAction.DELETE)
}
