package com.nordavik.app.ui.search

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/** 返回按钮的 Composable lambda。 */
internal class SearchBackButtonLambda(
    private val onBack: Function0<Unit>,
) : Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Clicks go straight to the caller's onBack. This class adds no guard, so repeated taps
        // call it repeatedly.
        IconButton(
            onClick = onBack,
            content = `ComposableSingletons$SearchScreenKt`.`lambda-3`,
        )
    }
}
