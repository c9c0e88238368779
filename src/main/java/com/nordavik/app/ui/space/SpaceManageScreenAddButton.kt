/*
 * Composable content for a full-width, rounded button whose only effect is to set the shared
 * showAdd flag to true for the caller to observe. It shows an add icon before its label.
 */
package com.nordavik.app.ui.space

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SpaceManageScreenAddButton(private val showAdd: MutableState<Boolean>) : @Composable () -> Unit {
    /**
     * The class implements a composable function type, so invoke must carry the annotation to call
     * Button inside composition.
     */
    @Composable
    override fun invoke() { Button(
        onClick  = { showAdd.value = true },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        shape    = RoundedCornerShape(14.dp),
    ) {
        // The null content description makes the icon decorative, because the text beside it
        // already labels the button.
        Icon(Icons.Default.Add, null, Modifier.size(16.dp))
        // This leaves an 8dp gap between the 16dp icon and the label.
        Spacer(Modifier.width(8.dp))
        Text("新增自定义分区")
    } }
}
