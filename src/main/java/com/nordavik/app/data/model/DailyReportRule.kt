/*
 * Holds row, column and offset integers plus a date direction string and a sheet keyword, all read
 * by Gson from snake_case keys.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Nothing here checks values, so absent keys stay null and any integer, negative included, is
 * accepted.
 */
data class DailyReportRule(
    @SerializedName("date_direction") val dateDirection: String? = null,
    @SerializedName("name_row") val nameRow: Int? = null,
    @SerializedName("name_col") val nameCol: Int? = null,
    @SerializedName("date_start_row") val dateStartRow: Int? = null,
    @SerializedName("date_start_col") val dateStartCol: Int? = null,
    @SerializedName("row_offset") val rowOffset: Int? = null,
    @SerializedName("col_offset") val colOffset: Int? = null,
    @SerializedName("sheet_keyword") val sheetKeyword: String? = null,
)
