/*
 * Closes the add menu by setting its shared open flag to false.
 */
package com.nordavik.app

class CloseAddMenu(
    private val addMenuOpen: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        addMenuOpen.value = false
    }
}
