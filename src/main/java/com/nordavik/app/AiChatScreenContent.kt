/*
 * Renders the AI chat destination for today's date. It asks the shared calendar view model to load
 * that day's digest, then reads the digest, loading flag and pending media confirmation from the
 * observed UI state. The chat's callbacks are routed back to the view model or the navigator.
 */
package com.nordavik.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.ui.ai.AIChatScreen
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel
import java.time.LocalDate

@Composable
internal fun AiChatScreenContent(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    calendarViewModel: CalendarViewModel,
    calendarState: State<CalendarUiState>,
    navController: NavHostController
) {
    val aiDate = LocalDate.now()
    // Keyed on the date's value, so recompositions on the same day keep the running effect; the
    // load restarts only once a recomposition sees a new day.
    LaunchedEffect(aiDate) { calendarViewModel.loadDayDigest(aiDate) }
    val dayDigest = calendarState.value.dayDigest
    val digestLoading = calendarState.value.isDigestLoading
    val pendingMediaConfirm = calendarState.value.pendingMediaConfirm
    // Blank toast messages are dropped before they reach the view model.
    AIChatScreen(
        calendarViewModel = calendarViewModel,
        currentDate = aiDate,
        onDateSelected = {
            calendarViewModel.selectDate(it)
            navController.navigate("day") {
                launchSingleTop = true
                // The ai entry is popped too, so Back from the day screen skips the chat.
                popUpTo("ai") { inclusive = true }
            }
        },
        onShowToast = { if (it.isNotBlank()) calendarViewModel.showToast(it) },
        dayDigest = dayDigest,
        digestLoading = digestLoading,
        onRefreshDigest = calendarViewModel::refreshDayDigest,
        pendingMediaConfirm = pendingMediaConfirm,
        onConfirmMedia = calendarViewModel::confirmMediaRecord,
        onCancelMedia = calendarViewModel::cancelMediaRecord,
        onReparseMedia = calendarViewModel::reparseMediaPreview
    )
}
