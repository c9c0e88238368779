/*
 * Private callback that takes a string and does nothing with it.
 */
package com.nordavik.app.ui.ai

private object IgnoreInput : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
