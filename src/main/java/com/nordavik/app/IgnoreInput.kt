/*
 * A (String) -> Unit callback that discards whatever text it receives.
 */
package com.nordavik.app

object IgnoreInput : (String) -> Unit {
    override fun invoke(_text: String) {}
}
