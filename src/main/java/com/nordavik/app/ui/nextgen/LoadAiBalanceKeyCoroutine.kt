/*
 * Returns the custom AI API key the view model currently holds, with no network call.
 */
package com.nordavik.app.ui.nextgen

private class LoadAiBalanceKeyCoroutine(
    private val viewModel: NextGenDataViewModel,
) {
    fun execute(): String {
        return viewModel.aiCustomApiKey
    }
}
