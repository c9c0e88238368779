/*
 * Starts the today and month loads, in that order, only when the auth state reports a signed-in
 * user at call time.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.State
import com.nordavik.app.viewmodel.AuthUiState

private fun loadSignedInData(dataViewModel: NextGenDataViewModel, authState: State<AuthUiState>) {
    if (authState.value.isLoggedIn) {
        dataViewModel.loadToday()
        dataViewModel.loadMonth()
    }
}
