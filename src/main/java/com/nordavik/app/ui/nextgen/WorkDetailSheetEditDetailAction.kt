/*
 * Binds ItemAction.EDIT_DETAIL so that calling the returned lambda forwards it to the handler.
 */
package com.nordavik.app.ui.nextgen

private fun editDetailAction(wrappedAction: (ItemAction) -> Unit): () -> Unit = {
  wrappedAction.invoke(ItemAction.EDIT_DETAIL)
}
