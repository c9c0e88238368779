/*
 * Runs an optional start callback when invoked, and does nothing when that callback is null.
 */
package com.nordavik.app.ui.calendar

class PomodoroStartAction(private val onStartPomodoro: (() -> Unit)?) : () -> Unit {
  override fun invoke() {
    onStartPomodoro?.invoke()
  }
}
