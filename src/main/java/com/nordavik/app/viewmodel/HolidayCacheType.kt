/*
 * Gives Gson the full generic type Map<String, HolidayInfo> for rebuilding the cached holiday map.
 */
package com.nordavik.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.nordavik.app.data.model.HolidayInfo

internal class HolidayCacheType : TypeToken<Map<String, HolidayInfo>>()
