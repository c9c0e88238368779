/*
 * Prepares an edge-to-edge window with dark status-bar icons, then builds the Compose UI from
 * theme and layout keys stored in private preferences. The auth view model's state picks the
 * screen: the login form while not logged in, otherwise the main app. Theme and layout changes go
 * both to preferences and to saveable state, so the UI redraws at once and the choice is kept for
 * the next launch.
 */
package com.nordavik.app

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nordavik.app.ui.login.LoginScreen
import com.nordavik.app.ui.theme.AppLayout
import com.nordavik.app.ui.theme.AppTheme
import com.nordavik.app.ui.theme.WorkCalendarTheme
import com.nordavik.app.viewmodel.AuthViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        // 状态栏使用浅色外观（深色图标）
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= 30) window.setDecorFitsSystemWindows(false)
        // This runs before super.onCreate, so the window flags are set before the content is
        // attached.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
        super.onCreate(savedInstanceState)
        setContent {
            // 读取主题/布局偏好
            val prefs = getSharedPreferences("wc_prefs", MODE_PRIVATE)
            // The preference is read only when the state is first created; after that,
            // rememberSaveable keeps the key across recreation such as rotation.
            var themeKey by rememberSaveable {
                mutableStateOf(prefs.getString("app_theme", AppTheme.CLASSIC.key))
            }
            var layoutKey by rememberSaveable {
                mutableStateOf(prefs.getString("app_layout", AppLayout.LIST.key))
            }

            val appTheme = AppTheme.fromKey(themeKey)
            val appLayout = AppLayout.fromKey(layoutKey)

            WorkCalendarTheme(appTheme = appTheme) {
                // viewModel() returns the same instance for this activity across recreation, so
                // login progress is not lost on rotation.
                val authViewModel: AuthViewModel = viewModel()
                // Each new auth state triggers recomposition, so a successful login swaps
                // LoginScreen for MainApp with no explicit navigation.
                val uiState by authViewModel.uiState.collectAsState()

                if (!uiState.isLoggedIn) {
                    LoginScreen(
                        uiState = uiState,
                        onUsernameChange = authViewModel::updateUsername,
                        onPasswordChange = authViewModel::updatePassword,
                        onLogin = authViewModel::login,
                        onRegister = authViewModel::register,
                        onClearError = authViewModel::clearError
                    )
                } else {
                    // Each callback writes asynchronously with apply() and then updates the state,
                    // so the theme or layout changes before the disk write finishes.
                    MainApp(
                        authViewModel = authViewModel,
                        currentTheme = themeKey,
                        onThemeChange = { newKey ->
                            prefs.edit().putString("app_theme", newKey).apply()
                            themeKey = newKey
                        },
                        currentLayout = layoutKey,
                        onLayoutChange = { newKey ->
                            prefs.edit().putString("app_layout", newKey).apply()
                            layoutKey = newKey
                        }
                    )
                }
            }
        }
    }
}
