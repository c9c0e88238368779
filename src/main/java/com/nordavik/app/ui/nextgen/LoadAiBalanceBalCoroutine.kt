/*
 * Returns the view model's locally stored balance text for the given key by delegating to the
 * localDeepSeekBalance extension.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.viewmodel.localDeepSeekBalance

private class LoadAiBalanceBalCoroutine(
    private val viewModel: NextGenDataViewModel,
    private val localKey: String,
) {
    fun execute(): String {
        return viewModel.localDeepSeekBalance(localKey)
    }
}
