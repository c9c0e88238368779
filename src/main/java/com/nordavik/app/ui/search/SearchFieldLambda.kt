/*
 * Builds the single-line outlined search box. Its text comes from the shared keyword state. Each
 * edit goes through SearchFieldChangeLambda, which writes keyword back and then runs a search, so
 * the shown text and the searched text stay the same. Placeholder and leading icon come from
 * SearchScreenSlots.
 */
package com.nordavik.app.ui.search

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.material3.LocalTextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Unit

/** 搜索输入框的 Composable lambda。 */
internal class SearchFieldLambda(
    private val keyword: MutableState<String>,
    private val vm: SearchViewModel,
) {
    @Composable
    operator fun invoke() {
        // A new SearchFieldChangeLambda is built on every recomposition, but it only forwards to
        // keyword and vm. Border and fill use theme colors at reduced alpha, stronger when focused
        // (0.6 border, 0.4 fill) than unfocused (0.25, 0.3).
        OutlinedTextField(
            value = keyword.value,
            onValueChange = SearchFieldChangeLambda(vm, keyword),
            modifier = Modifier.fillMaxWidth(),
            textStyle = LocalTextStyle.current.copy(fontSize = 14.sp),
            placeholder = SearchScreenSlots.searchPlaceholder,
            leadingIcon = SearchScreenSlots.searchIcon,
            singleLine = true,
            shape = RoundedCornerShape(20.dp),
            colors =
                OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f),
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f),
                    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                ),
        )
    }
}
