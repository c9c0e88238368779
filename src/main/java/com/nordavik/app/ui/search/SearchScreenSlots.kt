/*
 * Supplies fixed pieces of search-screen UI as composable lambdas held in one object, so callers
 * can pass the same instances into component slots and lazy lists.
 */
package com.nordavik.app.ui.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas of the search screen that capture no state.
internal object SearchScreenSlots {

    /**
     * Placeholder text is capped at one line so a narrow field cannot wrap it.
     */
    internal var searchPlaceholder: @Composable () -> Unit = {
        Text("搜索工作项…", fontSize = 14.sp, maxLines = 1)
    }

    /**
     * A null content description marks the icon as decorative so accessibility services skip it,
     * and 18 dp keeps it below the usual 24 dp icon size.
     */
    internal var searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the second argument is its
     * spoken description.
     */
    internal var backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "返回"
        )
    }

    /**
     * The RowScope receiver lets this be passed straight into Row-based content slots, such as a
     * button's.
     */
    internal var retryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "重试")
    }

    /**
     * The LazyItemScope receiver matches a lazy list's item content lambda, where it adds 24 dp of
     * empty space.
     */
    internal var bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(24.dp)
        )
    }
}
