package com.nordavik.app.data.local

/**
 * 本地-服务端指纹比对结果
 */
enum class ConflictResult {
    NONE,           // 完全相同
    SERVER_NEW,     // 本地为空，网络有
    LOCAL_NEW,      // 本地有，网络为空
    DIFF            // 双方都有但内容不同
}
