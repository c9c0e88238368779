/*
 * Runs offline text recognition on a bitmap with a Paddle-Lite OCR predictor, using det/rec/cls
 * models and a dictionary that ship in the app's assets. On first use, ensureReady copies those
 * files into filesDir, reads the dictionary and builds the native predictor, in that order;
 * recognize calls it first, so no separate setup call is required. recognize splits tall images
 * into overlapping horizontal blocks and shifts each box's y by its block offset so all boxes
 * share whole-image coordinates. It then drops duplicate readings, groups boxes into visual rows
 * by y and joins the rows with newlines. The predictor, dictionary and ready flag are process-wide
 * state that release clears.
 */
package com.nordavik.app.recognize

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.baidu.paddle.lite.demo.ocr.OCRPredictorNative
import com.baidu.paddle.lite.demo.ocr.OcrResultModel
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs

/**
 * 本地离线图片识别: 百度 Paddle-Lite OCR (PP-OCR ARM 推理).
 *
 * 模型(det/rec/cls + 字典)内置于 assets/models/ocr/.
 *
 * 设计要点:
 *  - 使用 PP-OCR 文本检测+识别, 对任意带文字图通用.
 *  - 首次使用时把 4 个模型/字典文件从 assets 解压到 filesDir/models/ocr/,
 *    之后传绝对路径给 JNI.
 *  - OcrResultModel 字段: confidence / wordIndex(List<Int>) / points(List<Point>)
 *  - 文本解码: dict[wordIndex[i]] 拼接
 */
object LocalImageRecognizer {

    private const val TAG = "LocalImageRec"

    // 模型文件名
    private const val DET_MODEL = "ch_PP-OCRv3_det_infer.nb"
    private const val REC_MODEL = "ch_PP-OCRv3_rec_infer.nb"
    private const val CLS_MODEL = "ch_ppocr_mobile_v2.0_cls_infer_opt.nb"
    private const val DICT_FILE = "ppocr_keys_v1.txt"
    /** rec 模型正常体积下限 */
    private const val MIN_MODEL_BYTES = 5_000_000L

    /**
     * Boxes scoring below this are dropped before their text is decoded.
     */
    private const val MIN_CONFIDENCE = 0.45f   // 过滤低置信框
    /**
     * Also used as the x and y tolerance when deciding that two readings from overlapping blocks
     * are the same box.
     */
    private const val LINE_Y_TOLERANCE = 20    // 同一视觉行 y 容差
    // 单块最大高度, 超出则分块识别
    private const val MAX_BLOCK_H = 1600

    /** 大图分块重叠像素: 让块边界处的行完整出现在至少一个块中.
     *  block 起点 = min(blockIdx*(MAX_BLOCK_H-BLOCK_OVERLAP), h-1), 相邻块步长为 1480 px.
     *  普通图(bh<=MAX_BLOCK_H 单块)不受影响. */
    private const val BLOCK_OVERLAP = 120

    /** 内部 OCR 框数据结构 */
    private data class OcrBox(val text: String, val topY: Float, val leftX: Float, val conf: Float)

    /**
     * Shared state: set by ensureReady/loadPredictor and cleared by release; recognize reads
     * predictor and dict only after ensureReady succeeds.
     */
    private var predictor: OCRPredictorNative? = null
    private var dict: List<String>? = null
    private var modelReady = false
    private var modelDir: File? = null

    private fun ocrDir(context: Context): File = File(context.filesDir, "models/ocr")

    // ==================== 模型就绪检测 ====================

    /**
     * 模型检测(不解压): 已解压到 filesDir 或 assets 中齐全即视为可用.
     */
    fun isModelPresent(context: Context): Boolean {
        // Only checks presence and size, so this is cheap to call and never touches the predictor.
        val dir = ocrDir(context)
        val names = listOf(DET_MODEL, REC_MODEL, CLS_MODEL, DICT_FILE)
        // 1) 文件系统检查: 文件存在且体积合理 (防空文件/截断)
        val onDisk = names.all { File(dir, it).exists() }
            && File(dir, REC_MODEL).length() > 1_000_000L
        // The rec model must be over 1,000,000 bytes; a smaller file counts as truncated, and the
        // assets check below is used instead.
        if (onDisk) return true
        // 2) 回退: apk assets 中存在即视为可用(即将按需解压).
        return try {
            // A missing folder (null list) or any exception counts as not present.
            context.assets.list("models/ocr")?.let { lst -> names.all { it in lst } } == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns null when usable, or a user-facing message otherwise; a loaded model skips the file
     * checks.
     */
    fun checkModelReady(context: Context): String? {
        if (modelReady) return null
        return if (isModelPresent(context)) null else
            "本地图片识别模型未就绪(约12MB, 已内置App, 首次使用自动解压)。\n请重新安装最新版App或点击识别重试。"
    }

    // ==================== 首次解压 assets -> filesDir ====================

    private fun copyAssetsToFiles(context: Context): String? {
        return try {
            val dir = ocrDir(context)
            dir.mkdirs()
            // Copied in list order; an exception on any file aborts the loop and reports failure,
            // leaving earlier files in place for reuse next time.
            for (name in listOf(DET_MODEL, REC_MODEL, CLS_MODEL, DICT_FILE)) {
                val target = File(dir, name)
                // An existing non-empty file is reused as is. Each copy is written to a .tmp file and
                // renamed only once complete, so a cut copy never stands at the target path.
                if (target.exists() && target.length() > 0) continue
                val tmp = File(dir, "$name.tmp")
                context.assets.open("models/ocr/$name").use { input ->
                    FileOutputStream(tmp).use { out -> input.copyTo(out) }
                }
                tmp.renameTo(target)
            }
            // 最终校验: rec 文件体积须达标(防 assets 损坏/解压截断)
            if (File(dir, REC_MODEL).length() < 1_000_000L) {
                "本地图片识别模型解压不完整, 请重试"
            } else null
        } catch (e: Exception) {
            Log.e(TAG, "copy ocr assets failed", e)
            "本地图片识别模型解压失败: ${e.message}"
        }
    }

    private fun loadDict(context: Context): List<String>? {
        // Cached after the first successful read until release clears it.
        dict?.let { return it }
        val dir = ocrDir(context)
        val f = File(dir, DICT_FILE)
        if (!f.exists()) return null
        return try {
            // Each line is one entry, so an OCR word index is a zero-based line number in the
            // file.
            dict = f.readLines()
            dict
        } catch (e: Exception) {
            Log.e(TAG, "load dict failed", e)
            null
        }
    }

    fun ensureReady(context: Context): String? {
        // Steps run in this order because loadDict and loadPredictor read the files that
        // copyAssetsToFiles writes; null means ready.
        if (modelReady) return null
        modelDir = ocrDir(context)
        val copyErr = copyAssetsToFiles(context)
        if (copyErr != null) return copyErr
        if (loadDict(context) == null) return "本地图片识别字典加载失败"
        return loadPredictor(context)
    }

    // ==================== 加载 Paddle-Lite 预测器 ====================

    private fun loadPredictor(context: Context): String? {
        // 详细日志; 新 predictor 构造成功后才销毁旧实例, 并把真实异常消息回显到UI.
        return try {
            val dir = ocrDir(context)
            val detPath = File(dir, DET_MODEL)
            val recPath = File(dir, REC_MODEL)
            Log.i(TAG, "ocr model files: det=${detPath.exists()}(${detPath.length()}) " +
                "rec=${recPath.exists()}(${recPath.length()})")
            // The cls file is not required here; only its path is passed to the config.
            if (!detPath.exists() || !recPath.exists()) return "本地图片识别模型文件缺失"
            val config = OCRPredictorNative.Config().apply {
                detModelFilename = detPath.absolutePath
                recModelFilename = recPath.absolutePath
                val clsPath = File(dir, CLS_MODEL)
                clsModelFilename = clsPath.absolutePath
                Log.i(TAG, "cls model: ${clsPath.exists()}(${clsPath.length()})")
                useOpencl = 0          // 关闭OpenCL
                cpuThreadNum = 4
                cpuPower = "LITE_POWER_HIGH"
            }
            Log.i(TAG, "constructing predictor with det=${config.detModelFilename}")
            val newPred = OCRPredictorNative(config)
            // Any error from destroying the old instance is ignored so the new one is still
            // installed.
            predictor?.let { old -> runCatching { old.destory() } }
            predictor = newPred
            // Set only after construction succeeds, so a failed load leaves later calls retrying
            // ensureReady.
            modelReady = true
            Log.i(TAG, "OCR model loaded (det/rec/cls ready)")
            null
        } catch (e: Throwable) {   // Throwable: 覆盖JNI链接失败(UnsatisfiedLinkError)
            Log.e(TAG, "load OCR predictor failed", e)
            modelReady = false
            "加载本地图片识别失败: ${e.message}"
        }
    }

    // ==================== 真正的图片识别 ====================

    fun recognize(context: Context, bitmap: Bitmap): Result<String> {
        // 兜底: 模型未就绪时快速提示
        ensureReady(context)?.let { err -> return Result.failure(IllegalStateException(err)) }
        // Guards the case where ensureReady returned null yet the fields are unset.
        val pr = predictor ?: return Result.failure(IllegalStateException("本地图片识别未初始化"))
        val d = dict ?: return Result.failure(IllegalStateException("字典未加载"))

        return try {
            // Worked split for bh=3000: blockH=1600, step 1480, nBlocks=(3000-121)/1480+1=2,
            // blocks cover y 0..1600 and 1480..3000. For bh=1600 or less, one block is the whole
            // bitmap.
            val bw = bitmap.width; val bh = bitmap.height
            // 分块识别: 对大图按高度切成 <=MAX_BLOCK_H 的块分别识别,
            // 并把块内 y 坐标整体加上块偏移, 合并后仍能做行聚类排序.
            // 小图(bh<=MAX_BLOCK_H)走单块.
            val boxes = mutableListOf<OcrBox>()
            // 跨块时块内 y 用 block-relative, 带 BLOCK_OVERLAP 重叠以保证边界行完整.
            val blockH = if (bh > MAX_BLOCK_H) MAX_BLOCK_H else bh
            // 块数按步长(blockH - BLOCK_OVERLAP)计算, 确保最后一块覆盖到图底
            val nBlocks = if (bh > blockH) {
                (bh - BLOCK_OVERLAP - 1) / (blockH - BLOCK_OVERLAP) + 1
            } else (bh + blockH - 1) / blockH
            for (bi in 0 until nBlocks) {
                // The clamp to bh-1 keeps the start inside the image.
                val by = minOf(bi * (blockH - BLOCK_OVERLAP), bh - 1)  // 块顶偏移
                val bhi = minOf(by + blockH, bh)                       // 块底(不超过图底)
                // Only multi-block runs crop; a crop that cannot be made is skipped and the other
                // blocks still run.
                val block = if (nBlocks > 1) {
                    (try {
                        Bitmap.createBitmap(bitmap, 0, by, bw, bhi - by)
                    } catch (e: Exception) {
                        null
                    }) ?: continue
                } else bitmap
                try {
                    // The crop width is the full bitmap width, so block x coordinates are already
                    // whole-image x.
                    val results = pr.runImage(block, bw, 1, 1, 1)
                    for (r in results) {
                        if (r.confidence < MIN_CONFIDENCE) continue
                        // Boxes whose indices decode to blank text are skipped.
                        val text = decodeLine(r, d) ?: continue
                        val (py, px) = computeBoxPos(r)
                        // Results are relative to the block, so the block offset by is added to
                        // get whole-image y before rows are merged across blocks. A line inside the
                        // overlap is read by both blocks; the second reading is dropped.
                        if (boxes.any { it.text == text && abs(it.topY - (by + py)) <= LINE_Y_TOLERANCE && abs(it.leftX - px) <= LINE_Y_TOLERANCE }) continue
                        boxes.add(OcrBox(text, by + py, px, r.confidence))
                    }
                } catch (e: Throwable) {
                    // A failing block is logged and skipped, so the remaining blocks still add
                    // their boxes.
                    Log.e(TAG, "分块识别失败 block=$bi", e)
                } finally {
                    // Only crops are recycled; the caller's bitmap is never recycled here.
                    if (nBlocks > 1 && block !== bitmap) block.recycle()
                }
            }
            // Errors outside the per-block catch become a failed Result instead of propagating.
            finishLines(layoutLines(boxes))
        } catch (e: Throwable) {
            Log.e(TAG, "OCR recognize failed", e)
            Result.failure(e)
        }
    }

    /** 框位置: (上边y, 左边x), 供行聚类排序 */
    private fun computeBoxPos(res: OcrResultModel): Pair<Float, Float> {
        val pts = res.points
        // Boxes with fewer than four points sort to the top-left at (0, 0).
        if (pts.size < 4) return Pair(0f, 0f)
        val ys = pts.map { it.y.toFloat() }
        val xs = pts.map { it.x.toFloat() }
        // Top y is the mean y of the first two points; left x is the smallest x of all points.
        return Pair((ys[0] + ys[1]) / 2f, xs.min())
    }

    /**
     * 行聚类布局: 按 topY 排序→聚成行(容差)→行内按 leftX 排序→左右拼接.
     */
    private fun layoutLines(boxes: List<OcrBox>): List<String> {
        if (boxes.isEmpty()) return emptyList()
        val sorted = boxes.sortedBy { it.topY }
        val rows = mutableListOf<MutableList<OcrBox>>()
        var lastY = Float.NEGATIVE_INFINITY
        for (b in sorted) {
            val last = rows.lastOrNull()
            // Each box is compared with the previous box, not with the row's first box, so tops at
            // 100, 115 and 130 all join one row even though 100 and 130 are 30 apart.
            if (last != null && abs(b.topY - lastY) <= LINE_Y_TOLERANCE) {
                last.add(b)
            } else {
                rows.add(mutableListOf(b))
            }
            lastY = b.topY
        }
        val out = mutableListOf<String>()
        for (row in rows) {
            // Boxes in a row are joined with no separator.
            val ordered = row.sortedBy { it.leftX }.joinToString("") { it.text }.trim()
            if (ordered.isNotBlank()) out.add(ordered)
        }
        return out
    }

    /** wordIndex[] -> 文本 */
    private fun decodeLine(res: OcrResultModel, dict: List<String>): String? {
        val indices = res.wordIndex
        val sb = StringBuilder()
        for (idx in indices) {
            // 越界跳过
            val ch = dict.getOrNull(idx) ?: continue
            sb.append(ch)
        }
        val text = sb.toString().trim()
        return text.ifBlank { null }
    }

    private fun finishLines(uniqueLines: List<String>): Result<String> {
        // No usable text is reported as a failure, not as an empty string.
        if (uniqueLines.isEmpty()) {
            return Result.failure(IllegalStateException("图片中未识别到有效文字"))
        }
        return Result.success(uniqueLines.joinToString("\n"))
    }

    fun release() {
        predictor?.let { runCatching { it.destory() } }
        predictor = null
        // Dropping the cached dict makes the next ensureReady read it from disk again.
        dict = null
        // With the flag cleared, the next recognize rebuilds the predictor through ensureReady.
        modelReady = false
    }

    val isModelReady: Boolean get() = modelReady
}
