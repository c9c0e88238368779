/*
 * Handles each edit to the search field by storing the new text in the shared keyword state and
 * then calling search with it.
 */
package com.nordavik.app.ui.search

import androidx.compose.runtime.MutableState
import kotlin.Unit

/** SearchField 的 onValueChange lambda。 */
internal class SearchFieldChangeLambda(
    private val vm: SearchViewModel,
    private val keyword: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        keyword.value = it
        vm.search(it)
    }
}
