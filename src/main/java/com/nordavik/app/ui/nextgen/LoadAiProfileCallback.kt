/*
 * Ignores the profile string it is given; the profile load still caches it.
 */
package com.nordavik.app.ui.nextgen

private object LoadAiProfileCallback : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
