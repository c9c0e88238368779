/*
 * Adapts a nullable toggle callback to a Boolean listener and ignores the checked value passed in.
 */
package com.nordavik.app.ui.calendar

class TodoToggleAction(private val onToggle: (() -> Unit)?) : (Boolean) -> Unit {
  override fun invoke(checked: Boolean) {
    onToggle?.invoke()
  }
}
