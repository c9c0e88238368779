/*
 * Callback taking text, a flag and an Int, and returning without using them.
 */
package com.nordavik.app.viewmodel

object SendAIChatCallback : (String, Boolean, Int) -> Unit {
    override fun invoke(text: String, flag: Boolean, value: Int): Unit {
    }
}
