/*
 * Renders the space-management destination. It loads custom sections on entry, feeds sections and
 * nicknames from the observed calendar state into the screen, and sends save, nickname and delete
 * actions to the view model.
 */
package com.nordavik.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.ui.space.SpaceManageScreen
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.app.viewmodel.saveCustomSection
import com.nordavik.app.viewmodel.saveSectionNicknames

@Composable
internal fun SpaceManageScreenContent(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    calendarViewModel: CalendarViewModel,
    calendarState: State<CalendarUiState>,
    navController: NavHostController
) {
    // The Unit key runs the load once when this enters composition, not on every recomposition.
    LaunchedEffect(Unit) { calendarViewModel.loadCustomSections() }
    // Reading calendarState.value here subscribes this composable, so the screen redraws when the
    // view model publishes new sections.
    SpaceManageScreen(
        customSections = calendarState.value.customSections,
        sectionNicknames = calendarState.value.sectionNicknames,
        onSaveNicknames = calendarViewModel::saveSectionNicknames,
        onSave = calendarViewModel::saveCustomSection,
        onDelete = calendarViewModel::deleteCustomSection,
        onBack = { navController.popBackStack() }
    )
}
