/*
 * Binds ItemAction.SET_TODO so that calling the returned lambda forwards it to the handler.
 */
package com.nordavik.app.ui.nextgen

private fun setTodoAction(wrappedAction: (ItemAction) -> Unit): () -> Unit = {
  wrappedAction.invoke(ItemAction.SET_TODO)
}
