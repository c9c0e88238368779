/*
 * Hosts the next-generation Compose screen and the flows that turn picked images into text. A
 * picked image is read on a plain background thread, recognized on the device or uploaded to the
 * server, and the result is posted back to the main thread into Compose state fields such as
 * ocrText, ocrLoading and aiPreviews. A successful result is then passed to the activity-scoped
 * NextGenDataViewModel to build AI intent previews. The choice between server and local
 * recognition is stored in shared preferences, and the background workers read it from there each
 * time. Camera and microphone permission launchers gate the QR scanner and recording.
 */
package com.nordavik.app.ui.nextgen

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import java.time.LocalDate
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.recognize.LocalImageRecognizer
import com.nordavik.app.ui.nextgen.theme.NextGenAccent
import com.nordavik.app.ui.nextgen.theme.NextGenTheme
import com.nordavik.app.viewmodel.AuthViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class NextGenMainActivity : ComponentActivity() {

    // ── Launchers ──────────────────────────────
    internal val scanCamLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            scanResultLauncher.launch(ScanOptions().setCaptureActivity(CaptureActivity::class.java))
        } else {
            Toast.makeText(this, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only reports the outcome of the request. Recording starts when the user taps again after
     * granting.
     */
    internal val micPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        Toast.makeText(this, if (granted) "🎤 麦克风权限已开启，再点一次开始录音" else "需要麦克风权限才能录音", Toast.LENGTH_SHORT).show()
    }

    /**
     * Null means no recognition result yet. Text starting with the warning sign marks a failure
     * message, and the preview logic skips it.
     */
    internal val ocrText = mutableStateOf<String?>(null)
    internal val ocrShowConfirm = mutableStateOf(false)
    internal val ocrLoading = mutableStateOf(false)
    /**
     * Sent to the server as the mode form field. It also chooses the merge rule in runMultiPicker,
     * where "one_merge" and "per_image_one" are checked.
     */
    internal val ocrMode = mutableStateOf("auto")

    // OCR engine preference
    private val ocrEngine = mutableStateOf("server")  // "server" or "local"

    // 图片多选模式选择弹窗
    internal val showImgModeDialog = mutableStateOf(false)

    // AI 意图预览
    internal val aiPreviews = mutableStateOf<List<Map<String, String>>>(emptyList())

    /**
     * An empty selection, such as a cancelled picker, leaves the loading flag untouched. The mode
     * and the application context are captured here on the main thread, before the worker thread
     * starts.
     */
    internal val multiPickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        if (uris.isEmpty()) return@registerForActivityResult
        ocrLoading.value = true
        val mode = ocrMode.value
        val appContext = this.applicationContext
        val resolver = contentResolver
        Thread {
            runMultiPicker(appContext, this, uris, resolver, mode)
        }.start()
    }

    private fun runMultiPicker(
        appContext: Context,
        activity: NextGenMainActivity,
        uris: List<Uri>,
        resolver: ContentResolver,
        mode: String
    ) {
        // Runs on the worker thread. Every exit path resets ocrLoading on the UI thread and opens
        // the confirm dialog, so the spinner cannot stay on.
        val tokenManager = TokenManager(appContext)
        val token = tokenManager.getToken()
        if (token == null) {
            activity.runOnUiThread {
                activity.ocrLoading.value = false
                activity.ocrText.value = "⚠️ 未登录，无法识别"
                activity.ocrShowConfirm.value = true
            }
            return
        }
        try {
            ApiClient.setAuthToken(token)
            // 读取引擎偏好
            val prefs = activity.getSharedPreferences("nextgen_ocr_prefs", android.content.Context.MODE_PRIVATE)
            // The engine is read from shared preferences, not from the ocrEngine state. A change
            // made through setOcrEngine takes effect on the next pick.
            val engine = prefs.getString("ocr_engine", "server") ?: "server"
            val date = java.time.LocalDate.now().toString()
            val text: String
            if (engine == "local") {
                // 本地逐张识别
                val sb = StringBuilder()
                // Each image is handled on its own. An unreadable or undecodable image, or a
                // failed recognition, adds a bracketed note line instead of aborting, so three
                // images with one bad file still give two text lines and one note.
                uris.forEach { uri ->
                    val fileName = resolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)
                        ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
                        ?: "img.jpg"
                    val bitmap = runCatching {
                        val stream = resolver.openInputStream(uri) ?: throw RuntimeException("无法读取 $fileName")
                        val bmp = android.graphics.BitmapFactory.decodeStream(stream)
                        stream.close()
                        bmp
                    }.getOrNull() ?: run {
                        sb.append("[无法解码 $fileName]\n")
                        return@forEach
                    }
                    val r = LocalImageRecognizer.recognize(appContext, bitmap)
                    if (r.isSuccess) {
                        sb.append(r.getOrThrow()).append("\n")
                    } else {
                        sb.append("[$fileName 本地识别失败: ${r.exceptionOrNull()?.message}]\n")
                    }
                }
                text = sb.toString().trim()
            } else {
                // 服务端识别
                val parts = uris.mapNotNull { uri ->
                    runCatching {
                        val fileName = resolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)
                            ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
                            ?: "img_${System.currentTimeMillis()}.jpg"
                        val stream = resolver.openInputStream(uri) ?: return@runCatching null
                        val bytes = stream.use { it.readBytes() }
                        if (bytes.isEmpty()) return@runCatching null
                        val requestBody = bytes.toRequestBody("image/*".toMediaType())
                        MultipartBody.Part.createFormData(
                            "files", fileName.substringAfterLast('/'), requestBody
                        )
                    }.getOrNull()
                }
                // Thrown when every image was dropped. The catch below turns it into the failure
                // message.
                if (parts.isEmpty()) throw RuntimeException("没有可上传的图片")
                val modeBody = mode.toRequestBody("text/plain".toMediaType())
                // Blocks this worker thread until the suspend call returns, which keeps the UI
                // thread free.
                val response = runBlocking {
                    ApiClient.apiService.imageRecord(date, parts, modeBody, token)
                }
                android.util.Log.i("NextGenOCR", "imageRecord code=${response.code()} body=${response.body()}")
                // A successful response with no body or no text gives an empty string. An empty
                // string opens the dialog but starts no AI preview.
                text = if (response.isSuccessful) {
                    response.body()?.recognized_text?.trim() ?: ""
                } else {
                    "⚠️ 后端识别失败 HTTP ${response.code()}"
                }
            }
            activity.runOnUiThread {
                activity.ocrText.value = text
                activity.ocrLoading.value = false
                activity.ocrShowConfirm.value = true
                // Clears previews left over from an earlier pick before new ones arrive
                // asynchronously.
                activity.aiPreviews.value = emptyList()
                val mvmForAi = ViewModelProvider(activity)[NextGenDataViewModel::class.java]
                if (text.isNotBlank() && !text.startsWith("⚠️")) {
                    // Decides whether to merge. Two or more images, or mode "one_merge", are
                    // parsed together without overwrite. A single image uses overwrite only when
                    // the mode is "per_image_one". For example, one image with "per_image_one"
                    // gives true, while three images with the same mode give false.
                    if (mode == "one_merge" || uris.size >= 2) {
                        // one_merge 或多张图：合并解析
                        mvmForAi.resolveMediaPreviewLocal(text, false) { prev ->
                            activity.runOnUiThread { activity.aiPreviews.value = prev }
                        }
                    } else {
                        val forceOverwrite = mode == "per_image_one"
                        mvmForAi.resolveMediaPreviewLocal(text, forceOverwrite) { prev ->
                            activity.runOnUiThread { activity.aiPreviews.value = prev }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Catches token, network and parse failures and shows the exception message, or the
            // fallback text when the message is null.
            activity.runOnUiThread {
                activity.ocrLoading.value = false
                activity.ocrText.value = "⚠️ 识别失败：${e.message ?: "未知错误"}"
                activity.ocrShowConfirm.value = true
            }
        }
    }

    /**
     * The single-image variant of runMultiPicker. It reads ocrMode when the request is built on
     * the worker thread, not when the pick returns.
     */
    private val ocrPickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri == null) return@registerForActivityResult
        ocrLoading.value = true
        val appContext: Context = this.applicationContext
        Thread {
            // Any exception inside this block, including a failed local recognition rethrown by
            // getOrThrow, becomes a failure result instead of crashing the thread.
            val res = runCatching {
                val tm = TokenManager(appContext)
                val token = tm.getToken() ?: throw RuntimeException("未登录")
                ApiClient.setAuthToken(token)
                val prefs = getSharedPreferences("nextgen_ocr_prefs", android.content.Context.MODE_PRIVATE)
                val engine = prefs.getString("ocr_engine", "server") ?: "server"
                val dateToUse = java.time.LocalDate.now().toString()
                if (engine == "local") {
                    // 本地识别
                    val stream = contentResolver.openInputStream(uri) ?: throw RuntimeException("无法读取图片")
                    val bitmap = android.graphics.BitmapFactory.decodeStream(stream)
                    stream.close()
                    // decodeStream returns null for data that is not an image, which is turned
                    // into an error here.
                    if (bitmap == null) throw RuntimeException("无法解码图片")
                    val localResult = LocalImageRecognizer.recognize(appContext, bitmap)
                    localResult.getOrThrow()
                } else {
                    // 服务端识别
                    val stream = contentResolver.openInputStream(uri)
                        ?: throw RuntimeException("无法读取图片")
                    val bytes = stream.use { it.readBytes() }
                    val fileName = contentResolver.query(
                        uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null
                    )?.use { cursor ->
                        if (cursor.moveToFirst()) cursor.getString(0) else null
                    } ?: "img_${System.currentTimeMillis()}.jpg"
                    val requestBody = bytes.toRequestBody("image/*".toMediaType())
                    val part = MultipartBody.Part.createFormData(
                        "files", fileName.substringAfterLast('/'), requestBody
                    )
                    val modeBody = ocrMode.value.toRequestBody("text/plain".toMediaType())
                    val response = runBlocking { ApiClient.apiService.imageRecord(dateToUse, listOf(part), modeBody, token) }
                    android.util.Log.i("NextGenOCR", "single code=${response.code()} body=${response.body()}")
                    if (response.isSuccessful) {
                        response.body()?.recognized_text?.trim() ?: ""
                    } else {
                        "⚠️ 后端识别失败 HTTP ${response.code()}"
                    }
                }
            }
            val result = res.getOrElse { e -> "⚠️ 识别失败：${e.message ?: "未知错误"}" }
            runOnUiThread {
                ocrText.value = result
                ocrLoading.value = false
                ocrShowConfirm.value = true
                aiPreviews.value = emptyList()
                // 自动触发 AI 预览（解析意图）
                val mvm = ViewModelProvider(this)[NextGenDataViewModel::class.java]
                // Only real text starts an AI preview. Blank text and warning messages are
                // skipped. A single image never uses overwrite.
                if (result.isNotBlank() && !result.startsWith("⚠️")) {
                    mvm.resolveMediaPreviewLocal(result, false) { previews ->
                        runOnUiThread {
                            aiPreviews.value = previews
                        }
                    }
                }
            }
        }.start()
    }

    /**
     * The engine preference is restored before super.onCreate. Edge-to-edge and the window colors
     * are also set up before the content exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 同步恢复 OCR 引擎偏好
        val prefs = getSharedPreferences("nextgen_ocr_prefs", Context.MODE_PRIVATE)
        ocrEngine.value = prefs.getString("ocr_engine", "server") ?: "server"
        enableEdgeToEdge()
        // 沉浸式状态栏+导航栏
        val wic = WindowInsetsControllerCompat(window, window.decorView)
        wic.isAppearanceLightStatusBars = true
        wic.isAppearanceLightNavigationBars = true
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.parseColor("#FAFAF8")
        super.onCreate(savedInstanceState)
        setContent {
            val authViewModel: AuthViewModel = viewModel()
            val nextGenDataViewModel: NextGenDataViewModel = viewModel()
            val authState = authViewModel.uiState.collectAsState()
            val dataState = nextGenDataViewModel.uiState.collectAsState()

            val isSystemDark = androidx.compose.foundation.isSystemInDarkTheme()
            // Seeded once from the system theme. Because remember has no key, later system theme
            // changes do not reset it, so only the UI's own toggle changes it.
            val isDark = remember { mutableStateOf(isSystemDark) }
            val currentAccent = remember { mutableStateOf(NextGenAccent.TEAL) }

            // Runs on first composition and again whenever the login flag changes. A logged-out
            // start therefore also calls resetForLogout.
            LaunchedEffect(authState.value.isLoggedIn) {
                if (authState.value.isLoggedIn) {
                    nextGenDataViewModel.initForLoggedInUser()
                } else {
                    nextGenDataViewModel.resetForLogout()
                }
            }

            NextGenTheme(isDark.value, currentAccent.value) {
                // The login gate, the register page and the home tabs are drawn by NextGenMainActivityOnCreateContent.
                remember { NextGenMainActivityOnCreateContent(currentAccent, isDark, authViewModel, nextGenDataViewModel, this, authState, dataState) }()
            }
        }
    }

    // The scanner's text comes back here, and a login ticket in it goes to the confirm call.
    private val scanResultLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { ViewModelProvider(this)[NextGenDataViewModel::class.java].confirmQrLogin(it) }
    }

    /**
     * Skips the permission dialog when access is already granted. Otherwise scanCamLauncher opens
     * the scanner after a grant.
     */
    fun onScanCam() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED) {
            scanResultLauncher.launch(ScanOptions().setCaptureActivity(CaptureActivity::class.java))
        } else {
            scanCamLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }

    fun onOcrFromExisting() = ocrPickerLauncher.launch("image/*")

    /**
     * Passes the chosen mode to a new SelectImageModeAction bound to this activity.
     */
    fun onConfirmImg(mode: String) = SelectImageModeAction(this)(mode)

    fun dismissOcrConfirm() = ClearOcrStateAction(this)()

    /**
     * Builds a ConfirmMediaRecordAction for the given view model and date, then runs it with the
     * type, text and start time.
     */
    fun confirmOcr(vm: NextGenDataViewModel, date: LocalDate, type: String, text: String, startTime: String) =
        ConfirmMediaRecordAction(this, vm, date)(type, text, startTime)

    /**
     * ViewModelProvider on this activity returns the same activity-scoped instance that the
     * composable viewModel() call uses.
     */
    fun deleteRawDayRecord(date: LocalDate, item: WorkCardItem) =
        ViewModelProvider(this)[NextGenDataViewModel::class.java].deleteRecord(item, date)

    // OCR 引擎偏好
    internal fun setOcrEngine(v: String) {
        // Updates the in-memory state for the UI right away. The write with apply happens
        // asynchronously, and the recognition workers read only the stored value.
        ocrEngine.value = v
        val prefs = getSharedPreferences("nextgen_ocr_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("ocr_engine", v).apply()
    }
}
