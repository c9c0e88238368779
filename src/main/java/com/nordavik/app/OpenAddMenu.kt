/*
 * Opens the add menu by setting its shared open flag to true.
 */
package com.nordavik.app

class OpenAddMenu(
    private val addMenuOpen: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        addMenuOpen.value = true
    }
}
