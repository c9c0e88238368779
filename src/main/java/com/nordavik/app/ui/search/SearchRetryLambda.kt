/*
 * Reruns search with the keyword that is current at click time, because keyword.value is read
 * inside invoke.
 */
package com.nordavik.app.ui.search

import androidx.compose.runtime.MutableState
import kotlin.Unit

/** 用当前关键词重新搜索的点击 lambda。 */
internal class SearchRetryLambda(
    private val vm: SearchViewModel,
    private val keyword: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        vm.search(keyword.value)
    }
}
