/*
 * Five-string callback that ignores all its arguments and has no effect.
 */
package com.nordavik.app.ui.nextgen

private val noOpStrings: (String, String, String, String, String) -> Unit =
  { _: String, _: String, _: String, _: String, _: String -> }
