/*
 * A do-nothing string callback that discards any message passed to it.
 */
package com.nordavik.app

object IgnoreString : (String) -> Unit {
    override fun invoke(_msg: String) {}
}
