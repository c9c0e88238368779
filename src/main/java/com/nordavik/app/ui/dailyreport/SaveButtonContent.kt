/*
 * Button label drawn as a RowScope extension, so it is laid out inside the button's row content.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SaveButtonContent(adding: MutableState<Boolean>) {
    // While adding is true, a 16dp spinner and a 6dp gap precede the label, and reading the state
    // here redraws the label when the flag changes.
    if (adding.value) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(6.dp))
    }
    Text("保存")
}
