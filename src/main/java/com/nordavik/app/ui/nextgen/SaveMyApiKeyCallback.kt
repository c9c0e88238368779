/*
 * A private no-op callback that takes a Boolean result and does nothing.
 */
package com.nordavik.app.ui.nextgen

private val SaveMyApiKeyCallback: (Boolean) -> Unit = {}
