package com.nordavik.app.data.api

/** API Key 策略切换请求 */
data class KeyPolicyRequest(
    val use_server_key: Boolean,
)
