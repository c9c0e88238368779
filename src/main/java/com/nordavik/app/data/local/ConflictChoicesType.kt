package com.nordavik.app.data.local

import com.google.gson.reflect.TypeToken

/** Gson 反序列化 Map<String, String> 所用的类型 */
internal class ConflictChoicesType : TypeToken<Map<String, String>>()
