/*
 * Callback that takes a Boolean flag and returns without using it.
 */
package com.nordavik.app.viewmodel

object SaveUseServerKeyCallback : (Boolean) -> Unit {
    override fun invoke(useServerKey: Boolean): Unit {
    }
}
