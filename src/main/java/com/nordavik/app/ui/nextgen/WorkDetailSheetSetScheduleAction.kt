/*
 * Binds ItemAction.SET_SCHEDULE so that calling the returned lambda forwards it to the handler.
 */
package com.nordavik.app.ui.nextgen

private fun setScheduleAction(wrappedAction: (ItemAction) -> Unit): () -> Unit = {
  wrappedAction.invoke(ItemAction.SET_SCHEDULE)
}
