/*
 * Builds the main activity's root Compose screen on a background colour taken from the current
 * accent and dark-theme choice. Signed-out users see a login or register screen. Signed-in users
 * see NextGenHome, wired to callbacks on the activity and the two view models. Local remembered
 * flags can lay an OCR settings page or an OCR word-list editor over the home screen inside the
 * same Box. The shared accentState and darkThemeState are changed by callbacks from both the home
 * screen and the settings page, and a toast snackbar and the OCR confirm dialog are drawn last, on
 * top.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.nordavik.app.ui.nextgen.theme.NextGenAccent
import com.nordavik.app.ui.nextgen.theme.bgPair
import com.nordavik.app.viewmodel.AuthUiState
import com.nordavik.app.viewmodel.AuthViewModel

internal class NextGenMainActivityOnCreateContent(
	private val accentState: MutableState<NextGenAccent>,
	private val darkThemeState: MutableState<Boolean>,
	private val authViewModel: AuthViewModel,
	private val dataViewModel: NextGenDataViewModel,
	private val activity: NextGenMainActivity,
	private val authState: State<AuthUiState>,
	private val dataState: State<NextGenDataViewModel.UiState>
) {
	@Composable
	operator fun invoke() {
		// Only the first value of the pair from bgPair is used here, and it is read from both
		// states, so changing the accent or the theme recomposes the background.
		val backgroundColor = accentState.value.bgPair(darkThemeState.value).first
		Box(
			modifier = Modifier.fillMaxSize().background(backgroundColor),
			contentAlignment = Alignment.TopStart
		) {
			// showRegister is remembered inside this branch, so it is dropped when the user logs
			// in and starts again as false after a logout.
			if (!authState.value.isLoggedIn) {
				// The NextGen login page offers register and the forgot / verify code / reset password flow.
				var showRegister by remember { mutableStateOf(false) }
				if (showRegister) {
					RegisterScreen(vm = authViewModel, onBack = { showRegister = false })
				} else {
					LoginScreen(vm = authViewModel, onGoRegister = { showRegister = true })
				}
			} else {
				// Each collectAsState subscribes to a view model flow, and every new value
				// recomposes this block.
				val selectedDate by dataViewModel.selectedDate.collectAsState()
				val monthCounts by dataViewModel.monthCounts.collectAsState()
				val monthData by dataViewModel.monthData.collectAsState()
				val monthRawData by dataViewModel.monthRawData.collectAsState()
				// These flags use plain remember, so they live only while the signed-in branch is
				// composed and are not saved across activity recreation.
				val showSettingsOcrPage = remember { mutableStateOf(false) }
				val showOcrFrequentEditPage = remember { mutableStateOf(false) }
				// Tab index for the word-list editor, set by the settings callbacks before the
				// editor opens: 0 for frequent words, 1 for ignore words, 2 for trigger words.
				val ocrFreqTab = remember { mutableIntStateOf(0) }
				// Callbacks wrapped in remember keep one instance across recompositions. The
				// unremembered lambda for onOpenOcrSettings is rebuilt on each pass.
				NextGenHome(
					scanCamLauncher = activity.scanCamLauncher,
					onScanCam = activity::onScanCam,
					showImgModeDialog = activity.showImgModeDialog.value,
					onOcrFromExisting = activity::onOcrFromExisting,
					onConfirmImg = activity::onConfirmImg,
					timelineItems = dataState.value.timelineItems,
					timelineLoading = dataState.value.loading,
					timelineError = dataState.value.error,
					monthCounts = monthCounts,
					monthData = monthData,
					monthRawData = monthRawData,
					onSelectDate = dataViewModel::selectDate,
					onEditRawDay = dataViewModel::editRawDay,
					onDeleteRecord = dataViewModel::deleteRecord,
					accent = accentState.value,
					onAccentChange = remember { { accent: NextGenAccent -> accentState.value = accent } },
					selectedDate = selectedDate,
					darkTheme = darkThemeState.value,
					onDarkThemeChange = remember { { darkThemeState.value = !darkThemeState.value } },
					onLogout = authViewModel::logout,
					onRefreshTimeline = dataViewModel::refreshTimeline,
					onRefreshTimelineMonth = dataViewModel::refreshTimelineMonth,
					onRecognize = dataViewModel::recognize,
					onClearToast = dataViewModel::clearToast,
					aiBalance = dataState.value.aiBalance,
					balanceLoading = dataState.value.balanceLoading,
					useServerKey = dataState.value.useServerKey,
					onVerifyAiKey = dataViewModel::verifyAiKey,
					onToggleUseServerKey = dataViewModel::toggleUseServerKey,
					onSaveAiKey = dataViewModel::saveAiKey,
					onLoadBalance = dataViewModel::loadBalance,
					currentAiKeyMasked = dataViewModel.currentAiKeyMasked(),
					onUpdateAutoSyncInterval = dataViewModel::updateAutoSyncInterval,
					onAiPrompt = dataViewModel::aiPrompt,
					onAiConfirmWriteback = dataViewModel::aiConfirmWriteback,
					onVoiceRecord = remember { VoiceRecordAction(dataViewModel) },
					onRequestMicPermission = remember { RequestMicPermissionAction(activity) },
					onLoadRange = remember { EnsureMonthsLoadedAction(dataViewModel) },
					onDeleteRawDayRecord = activity::deleteRawDayRecord,
					onUpdateItemDetail = remember { UpdateItemDetailAction(dataViewModel) },
					onConfirmMediaRecord = dataViewModel::confirmMediaRecord,
					onHideImgModeDialog = remember { HideImgModeDialogAction(activity) },
					onOpenOcrSettings = { showSettingsOcrPage.value = true },
					onLoadAiProfile = remember { LoadAiProfileAction(dataViewModel) },
					onSaveAiProfile = remember { SaveAiProfileAction(dataViewModel) },
					onShowImgModeDialog = remember { ShowImgModeDialogAction(activity) },
				)
				// OCR settings and word list pages, opened from the settings sheet.
				when {
					// The editor is checked first, so it wins if both flags are set. Either page
					// is drawn after NextGenHome in the Box and so covers it.
					showOcrFrequentEditPage.value -> OcrFrequentEditScreen(
						frequent = dataState.value.ocrFrequent,
						ignore = dataState.value.ocrIgnore,
						trigger = dataState.value.ocrTrigger,
						initialTab = ocrFreqTab.intValue,
						onHabitAction = { action, word ->
							when (action) {
								"update_frequent" -> {
									// Only input that splits into exactly two parts is applied.
									// For example, "a→b" updates a to b, while "a" or "a→b→c" is
									// silently ignored.
									val parts = word.split("→")
									if (parts.size == 2) dataViewModel.updateOcrFrequent(parts[0], parts[1])
								}
								"remove_frequent" -> dataViewModel.removeOcrFrequent(word)
								"update_ignore" -> dataViewModel.updateOcrIgnore(word)
								"update_trigger" -> {
									val parts = word.split("→")
									if (parts.size == 2) dataViewModel.updateOcrTrigger(parts[0], parts[1])
								}
								"remove_ignore" -> dataViewModel.removeOcrIgnoreWord(word)
								"remove_trigger" -> dataViewModel.removeOcrTriggerWord(word)
								"confirm_ai_conflict" -> {
									// With limit 4, the last part keeps any extra arrows.
									val parts = word.split("→", limit = 4)
									// Input with fewer than four parts is dropped. For example, "a
									// → b → c → d→e" yields "a", "b", "c" and "d→e" after
									// trimming.
									if (parts.size == 4) dataViewModel.confirmAiConflictWord(
										parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3].trim()
									)
								}
							}
						},
						onBack = { showOcrFrequentEditPage.value = false; showSettingsOcrPage.value = true }
					)
					// Each edit callback closes this page and opens the editor on its tab, and the
					// editor's onBack reverses that. Logout also resets the data view model and
					// closes the page. The three load callbacks pass result handlers that ignore
					// their outcome.
					showSettingsOcrPage.value -> SettingsOcrScreen(
						vm = dataViewModel,
						email = authState.value.email,
						isDarkMode = darkThemeState.value, currentAccent = accentState.value,
						onAccentChange = { accentState.value = it },
						onDarkModeToggle = { darkThemeState.value = !darkThemeState.value },
						onLogout = { authViewModel.logout(); dataViewModel.resetForLogout(); showSettingsOcrPage.value = false },
						onGoChangePassword = {},
						onBack = { showSettingsOcrPage.value = false },
						onEditFrequent = { ocrFreqTab.intValue = 0; showSettingsOcrPage.value = false; showOcrFrequentEditPage.value = true },
						onEditIgnore = { ocrFreqTab.intValue = 1; showSettingsOcrPage.value = false; showOcrFrequentEditPage.value = true },
						onEditTrigger = { ocrFreqTab.intValue = 2; showSettingsOcrPage.value = false; showOcrFrequentEditPage.value = true },
						onEditOcrEngine = { activity.setOcrEngine(it) },
						loadOcrFrequent = { dataViewModel.loadOcrFrequent { _, _ -> } },
						loadOcrIgnore = { dataViewModel.loadOcrIgnoreWords { _, _ -> } },
						loadOcrTrigger = { dataViewModel.loadOcrTriggerWords { _, _ -> } }
					)
				}
				// The snackbar stays until clearToast is called, either from its OK button or from
				// the home screen's onClearToast.
				if (dataState.value.toast != null) {
					Snackbar(
						modifier = Modifier.padding(24.dp),
						action = { TextButton(onClick = dataViewModel::clearToast) { Text("OK") } },
						content = { Text(dataState.value.toast.orEmpty()) },
					)
				}
				// The dialog is shown both while OCR is running and while a result waits for
				// confirmation. The date is read at composition time and used as both the default
				// and the date given to confirmOcr.
				if (activity.ocrShowConfirm.value || activity.ocrLoading.value) {
					val ocrDate = dataViewModel.selectedDate.collectAsState().value
					OcrConfirmDialog(
						darkTheme = darkThemeState.value,
						loading = activity.ocrLoading.value,
						ocrText = activity.ocrText.value.orEmpty(),
						previews = activity.aiPreviews.value,
						defaultDate = ocrDate,
						onDismiss = { activity.dismissOcrConfirm() },
						onConfirm = { type, text, startTime -> activity.confirmOcr(dataViewModel, ocrDate, type, text, startTime) },
					)
				}
			}
		}
	}
}
