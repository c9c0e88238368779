/*
 * Renders an IconButton whose click calls the injected onBack callback and whose content is the
 * shared SearchScreenSlots.backIcon slot.
 */
package com.nordavik.app.ui.search

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import kotlin.Unit

/** 返回按钮的 Composable lambda。 */
internal class SearchBackButtonLambda(
    private val onBack: Function0<Unit>,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = SearchScreenSlots.backIcon,
        )
    }
}
