/*
 * Gives Gson the full generic list type, which erasure would otherwise lose.
 */
package com.nordavik.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.nordavik.app.data.model.AIChatSyncMsg

internal class AiChatListTypeToken : TypeToken<MutableList<AIChatSyncMsg>>()
