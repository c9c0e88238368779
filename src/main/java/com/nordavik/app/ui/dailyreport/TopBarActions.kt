/*
 * Adds two buttons to a top-bar Row: a key button that opens the token dialog and a plus button
 * that opens the add dialog. Each click first resets that dialog's input states, then sets its
 * show flag, so every reopened dialog starts with blank text and the "kingsoft" type selected.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.TopBarActions(
    tokenType: MutableState<String>,
    tokenInput: MutableState<String>,
    showTokenDialog: MutableState<Boolean>,
    addName: MutableState<String>,
    addType: MutableState<String>,
    showAdd: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            tokenType.value = "kingsoft"
            tokenInput.value = ""
            showTokenDialog.value = true
        },
        content = { Icon(Icons.Default.Key, "设置 Token") },
    )
    TextButton(
        onClick = {
            addName.value = ""
            addType.value = "kingsoft"
            showAdd.value = true
        },
        content = { Icon(Icons.Default.Add, "新增") },
    )
}
