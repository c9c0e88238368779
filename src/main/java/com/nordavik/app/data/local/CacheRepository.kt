/*
 * Keeps an offline copy of each day's data in three stores reached through one database: whole-day
 * JSON snapshots, per-item rows that track local edits with a dirty flag and a rev counter, and a
 * key-value preference table. Server day data is serialized with Gson into snapshots and turned
 * into item rows. Local add, edit, move and delete calls mark rows dirty, buildSyncUpserts and
 * buildSyncDeletes turn those rows into payloads, and markSynced or markAllSynced settle them once
 * sent. applyServerChanges merges pulled changes, and dirty local rows win over them. The
 * preference table also holds conflict choices, the current user, per-day revs and per-user chat
 * and e-mail JSON.
 */
package com.nordavik.app.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.WorkItem

/**
 * 离线缓存仓库：DaySnapshot 快照 + DayItem 事件溯源。
 */
class CacheRepository(context: Context) {

    /**
     * The application context is used so that the long-lived shared instance does not hold a
     * shorter-lived context.
     */
    private val db = AppDatabase.getInstance(context.applicationContext)
    private val snapshotDao = db.daySnapshotDao()
    private val itemDao = db.dayItemDao()
    private val prefDao = db.userPrefDao()
    /**
     * One Gson instance serializes DayData for snapshots and the conflict-choice map kept as
     * preference JSON.
     */
    private val gson = Gson()

    // region DaySnapshot（离线兜底快照）

    suspend fun getDaySnapshot(date: String): DaySnapshotEntity? = snapshotDao.get(date)

    /**
     * monthPrefix is passed unchanged to getForMonth, so how a prefix matches dates is decided by
     * that query.
     */
    suspend fun getMonthSnapshots(monthPrefix: String): List<DaySnapshotEntity> =
        snapshotDao.getForMonth(monthPrefix)

    /**
     * The whole DayData is stored as JSON, and a missing mtime is stored as 0.0, which
     * detectConflict later compares with the server value.
     */
    suspend fun saveDaySnapshot(date: String, data: DayData, source: String) {
        snapshotDao.upsert(
            DaySnapshotEntity(
                date = date,
                json = gson.toJson(data),
                mtime = data.mtime ?: 0.0,
                source = source,
                cachedAt = System.currentTimeMillis(),
            )
        )
    }

    /**
     * Each snapshot is decoded and kept only if it parses and has content, so empty or unreadable
     * days are not written; nothing is written when every entry is filtered out.
     */
    suspend fun saveMonthSnapshots(snapshots: Map<String, DaySnapshotEntity>) {
        val toCache = snapshots.values.filter { snap ->
            val data = snapshotToDayData(snap)
            data != null && hasContent(data)
        }
        if (toCache.isNotEmpty()) snapshotDao.upsertAll(toCache)
    }

    /**
     * Days without content are dropped, so the result can be shorter than the map; every entity
     * gets the same source and its own cachedAt time.
     */
    fun buildMonthSnapshots(monthData: Map<String, DayData>, source: String): List<DaySnapshotEntity> =
        monthData.mapNotNull { (date, data) ->
            if (!hasContent(data)) null
            else DaySnapshotEntity(
                date = date,
                json = gson.toJson(data),
                mtime = data.mtime ?: 0.0,
                source = source,
                cachedAt = System.currentTimeMillis(),
            )
        }

    /**
     * Returns null both for a missing entity and for JSON that Gson cannot parse into DayData, so
     * callers cannot tell the two cases apart.
     */
    fun snapshotToDayData(entity: DaySnapshotEntity?): DayData? {
        if (entity == null) return null
        return try {
            gson.fromJson(entity.json, DayData::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /** 对比本地 snapshot 与服务端数据，返回冲突种类（无冲突为 NONE）。 */
    fun detectConflict(local: DaySnapshotEntity?, server: DayData): ConflictResult {
        if (local == null) return ConflictResult.NONE
        val localMtime = local.mtime
        val serverMtime = server.mtime ?: 0.0
        // Timestamps within 0.001 of each other count as equal. Example: local 100.0 and server
        // 100.0005 fall through to the content check, while server 100.002 gives SERVER_NEW.
        if (serverMtime > localMtime + 0.001) return ConflictResult.SERVER_NEW
        if (localMtime > serverMtime + 0.001) return ConflictResult.LOCAL_NEW
        // When the timestamps match but the stored JSON cannot be read, no conflict is reported.
        val localData = snapshotToDayData(local) ?: return ConflictResult.NONE
        return if (fingerprint(localData) != fingerprint(server)) ConflictResult.DIFF
        else ConflictResult.NONE
    }

    /**
     * Builds a comparison string from the company, personal and chat lists only, so customData
     * never causes DIFF. Each item becomes type:text:detail, where text falls back to summary and
     * detail falls back to details joined by newlines. Example: type a, text null, summary s,
     * detail null and details [x, y] give a:s:x\ny; items join with | and sections with ~.
     */
    private fun fingerprint(d: DayData): String {
        fun norm(list: List<WorkItem>?) = (list ?: emptyList()).joinToString("|") {
            "${it.type}:${it.text ?: it.summary ?: ""}:${it.detail ?: it.details?.joinToString("\n").orEmpty()}"
        }
        return "${norm(d.company)}~${norm(d.personal)}~${norm(d.chat)}"
    }

    /**
     * 记录冲突选择（同一 resolutionId 保留最近一次）。
     */
    suspend fun recordConflictChoice(resolutionId: String, choice: String) {
        // The whole map is read, changed and written back as one JSON value, so an unreadable
        // stored value is replaced by a map holding just this entry.
        val choices = conflictChoices()
        choices[resolutionId] = choice
        val json = gson.toJson(choices)
        prefDao.setValue(UserPrefEntity(PREF_CONFLICT_RESULT, json))
    }

    /** 读取冲突选择表。 */
    suspend fun conflictChoices(): MutableMap<String, String> {
        // No stored value and unparseable JSON both give an empty map.
        val json = prefDao.getValue(PREF_CONFLICT_RESULT) ?: return mutableMapOf()
        return try {
            gson.fromJson<MutableMap<String, String>>(json, object : TypeToken<MutableMap<String, String>>() {}.type)
                ?: mutableMapOf()
        } catch (_: Exception) {
            mutableMapOf()
        }
    }

    suspend fun clearConflictChoice(resolutionId: String, choice: String? = null) {
        val choices = conflictChoices()
        // With a choice given, the entry is removed only while it still holds that choice; without
        // one it is removed whatever it holds.
        if (choice != null && choices[resolutionId] != choice) return
        choices.remove(resolutionId)
        val json = gson.toJson(choices)
        prefDao.setValue(UserPrefEntity(PREF_CONFLICT_RESULT, json))
    }

    suspend fun clearConflictChoicesFor(date: String) {
        val choices = conflictChoices()
        // Removes the key equal to the date and keys of the form date#suffix. Example: for D, keys
        // D and D#2 are removed but D2 stays.
        val keysToRemove = choices.keys.filter { it == date || it.startsWith("$date#") }
        for (key in keysToRemove) choices.remove(key)
        val json = gson.toJson(choices)
        prefDao.setValue(UserPrefEntity(PREF_CONFLICT_RESULT, json))
    }

    suspend fun setCurrentUser(username: String) {
        // Another user's cached days are dropped, so they are neither shown nor synced under this account.
        val previous = prefDao.getValue(PREF_CACHE_META)
        // With no stored user, as on first use, or with the same user, the cache is kept; only a
        // different stored name triggers clearAll before the new name is saved.
        if (previous != null && previous != username) clearAll()
        prefDao.setValue(UserPrefEntity(PREF_CACHE_META, username))
    }

    suspend fun cachedSnapshotCount(): Int {
        val itemCount = itemDao.countContentDates()
        try {
            val snapCount = snapshotDao.count()
            // Pruning triggers only when snapshots clearly outnumber content dates. For example,
            // with 10 content dates it runs once there are more than 23 snapshots. Failures while
            // counting or pruning are swallowed, and the snapshot count is re-read afterwards.
            if (snapCount > itemCount * 1.5 + 8) pruneEmptySnapshots()
        } catch (_: Exception) {}
        return snapshotDao.count()
    }

    /**
     * Deletes each snapshot whose date is not among the item table's content dates, so days
     * without content rows lose their snapshot.
     */
    suspend fun pruneEmptySnapshots() {
        val snapshots = snapshotDao.getAll()
        if (snapshots.isEmpty()) return
        val keep: Collection<String> = itemDao.getContentDates() ?: emptySet()
        for (snap in snapshots.filter { it.date !in keep }) {
            snapshotDao.delete(snap.date)
        }
    }

    /**
     * Only snapshots and item rows are deleted; preference values such as conflict choices, day
     * revs and per-user JSON remain.
     */
    suspend fun clearAll() {
        snapshotDao.deleteAll()
        itemDao.deleteAll()
    }

    // endregion

    // region DayItem 事件溯源

    suspend fun getDayItems(date: String): List<DayItemEntity> = itemDao.getDayItems(date)

    /** 从服务端 DayData 初始化/覆盖 items 表（保留 dirty 条目）。 */
    suspend fun saveDayItems(date: String, data: DayData) {
        // Returns without touching stored rows only when all four lists are null; an empty list
        // still clears the day's clean rows.
        if (data.company == null && data.personal == null && data.chat == null && data.items == null) return
        // 先保存现有 dirty 条目
        val dirty = itemDao.getAllForDate(date).filter { it.dirty != 0 }
        // 清除当天条目
        itemDao.deleteDay(date)
        // Every row gets dirty 0, a position equal to its index within its own list, and a random
        // uuid when the item has none; text and summary fall back to each other, and details
        // joined by newlines take precedence over detail.
        val entities = mutableListOf<DayItemEntity>()
        fun add(section: String, items: List<WorkItem>?) {
            items?.forEachIndexed { idx, wi ->
                entities.add(
                    DayItemEntity(
                        uuid = wi.uuid ?: java.util.UUID.randomUUID().toString(),
                        date = date,
                        section = section,
                        position = idx,
                        text = wi.text ?: wi.summary ?: "",
                        summary = wi.summary ?: wi.text ?: "",
                        detail = wi.details?.joinToString("\n") ?: wi.detail ?: "",
                        source = wi.source ?: "",
                        rev = wi.rev ?: 0,
                        dirty = 0,
                    )
                )
            }
        }
        // Sections are written in company, personal, chat order, and each numbers its positions
        // from 0.
        add("company", data.company)
        add("personal", data.personal)
        add("chat", data.chat)
        itemDao.insertAll(entities)
        // 重新插入 dirty 条目（保留本地未同步的修改）
        if (dirty.isNotEmpty()) itemDao.insertAll(dirty)
    }

    /**
     * 本地立即写入新条目（离线也能新增）。返回 uuid 供后续同步追踪。
     */
    suspend fun localAddItem(
        date: String,
        section: String,
        text: String,
        summary: String,
        detail: String = "",
        location: String = "",
        source: String = "manual",
    ): String {
        // A fresh uuid is made on every call, so repeating the call adds another row. The row
        // starts at rev 1 with dirty 1, so buildSyncUpserts will include it.
        val uuid = java.util.UUID.randomUUID().toString()
        // 以该区段当前未删除条目数作为新条目的 position
        val nextPosition = itemDao.getAllForDate(date)
            .filter { it.section == section && !it.deleted }
            .size
        // Example: a section with three live rows and one deleted row gives the new row position
        // 3.
        itemDao.upsert(
            DayItemEntity(
                uuid = uuid, date = date, section = section,
                position = nextPosition, text = text, summary = summary,
                detail = detail, source = source, rev = 1, dirty = 1,
            )
        )
        return uuid
    }

    /**
     * 本地更新条目文本/透传字段。返回更新后的 rev（本地乐观假设服务端 rev+1）。
     */
    suspend fun localUpdateItem(
        date: String,
        uuid: String,
        text: String,
        summary: String,
        detail: String = "",
        position: Int = 0,
        source: String = "manual",
    ): Int {
        // Returns 0 and writes nothing when the uuid is not stored for that date; otherwise the
        // stored rev is raised by one, for example 4 becomes 5.
        val existing = itemDao.getByUuid(date, uuid) ?: return 0
        val newRev = existing.rev + 1
        // position defaults to 0, so a caller that omits it also sets the row's position to 0.
        itemDao.updateItem(
            date = date, uuid = uuid, text = text, summary = summary,
            detail = detail, position = position, source = source,
            rev = newRev, dirty = 1, // mark as modified
        )
        return newRev
    }

    /**
     * 本地软删除条目。
     */
    suspend fun localSoftDelete(date: String, uuid: String): Int {
        // Same rule as localUpdateItem: an unknown uuid returns 0, otherwise the rev is raised by
        // one and handed to softDelete.
        val existing = itemDao.getByUuid(date, uuid) ?: return 0
        val newRev = existing.rev + 1
        itemDao.softDelete(date, uuid, newRev)
        return newRev
    }

    /**
     * 本地移动条目：更新其区段与 position，并重排目标区段其他条目的 position。
     */
    suspend fun localMoveItem(
        date: String,
        uuid: String,
        sourceSection: String,
        targetSection: String,
        newPos: Int,
    ) {
        // An unknown uuid ends the call without changes. The moved row takes the target section
        // and newPos with rev plus one and dirty 1, while rows left in the old section keep their
        // positions.
        val existing = itemDao.getByUuid(date, uuid) ?: return
        itemDao.upsert(
            existing.copy(
                section = targetSection,
                position = newPos,
                rev = existing.rev + 1,
                dirty = 1,
            )
        )
        // 重排目标区段其他未删除条目的 position
        val targetItems = itemDao.getAllForDate(date)
            .filter { !it.deleted && it.uuid != uuid && it.section == targetSection }
            .sortedBy { it.position }
        // The other live items of the target section are renumbered from 0 by their old
        // position, skipping newPos. Only position changes; rev and dirty are kept.
        var pos = 0
        // Example: with newPos 1 and other rows at positions 0, 2 and 5, they become 0, 2 and 3,
        // leaving slot 1 to the moved row.
        for (item in targetItems) {
            if (pos == newPos) pos++
            itemDao.updateItem(
                date = date, uuid = item.uuid, text = item.text,
                summary = item.summary, detail = item.detail,
                position = pos, source = item.source, rev = item.rev,
                dirty = item.dirty,
            )
            pos++
        }
    }

    /**
     * 构建同步 upserts 列表（排除 dirty=3 的删除条目）。
     */
    suspend fun buildSyncUpserts(date: String): List<Map<String, Any?>> {
        // Rows with dirty 3 are left to buildSyncDeletes; the section name is sent as the type
        // field.
        return itemDao.getDirtyItems(date)
            .filter { it.dirty != 3 } // 排除删除的
            .map { d ->
                mapOf(
                    "uuid" to d.uuid,
                    "type" to d.section,
                    "rev" to d.rev,
                    "text" to d.text,
                    "summary" to d.summary,
                    "detail" to d.detail,
                    "source" to d.source,
                )
            }
    }

    /** 构建删除列表（已删除且 dirty=3 的条目）。 */
    suspend fun buildSyncDeletes(date: String): List<Map<String, String>> {
        // A row is sent as a delete only when it carries the deleted flag and dirty 3 together.
        return itemDao.getAllForDate(date)
            .filter { it.deleted && it.dirty == 3 }
            .map { mapOf("uuid" to it.uuid, "type" to it.section) }
    }

    /** 检查某天是否有未同步的事件。 */
    suspend fun hasPendingSync(date: String): Boolean {
        return itemDao.getAnyPendingSync(date).isNotEmpty()
    }

    /** 获取所有有待同步条目的日期。 */
    suspend fun getPendingSyncDates(): List<String> {
        return itemDao.getPendingSyncDates()
    }

    /** 标记单个条目已同步：已删除的物理删除，其余置 dirty=0。 */
    suspend fun markSynced(date: String, uuid: String) {
        val item = itemDao.getByUuid(date, uuid) ?: return
        // Rows with dirty 3 or the deleted flag are removed outright; any other row keeps its
        // fields and rev and only has dirty reset to 0.
        if (item.dirty == 3 || item.deleted) {
            itemDao.deleteByUuid(date, uuid)
        } else {
            itemDao.updateItem(date, uuid, item.text, item.summary,
                item.detail, item.position, item.source, item.rev, dirty = 0)
        }
    }

    /** 批量标记某天所有已同步的事件 dirty=0。 */
    suspend fun markAllSynced(date: String) {
        // Applies the markSynced rule to every row of the date whose dirty is not 0.
        val dirtyItems = itemDao.getAllForDate(date).filter { it.dirty != 0 }
        for (item in dirtyItems) {
            if (item.dirty == 3 || item.deleted) {
                // 已删除且已同步 → 物理删除
                itemDao.deleteByUuid(date, item.uuid)
            } else {
                itemDao.updateItem(date, item.uuid, item.text, item.summary,
                    item.detail, item.position, item.source, item.rev, dirty = 0)
            }
        }
    }

    /** 获取某天的本地 rev。 */
    suspend fun getDayRev(date: String): Int {
        val key = "day_rev:$date"
        val s = prefDao.getValue(key)
        // A missing or non-numeric stored value reads as rev 0.
        return s?.toIntOrNull() ?: 0
    }

    /** 设置某天的本地 rev。 */
    suspend fun setDayRev(date: String, rev: Int) {
        // Written under the same day_rev key that getDayRev reads.
        prefDao.setValue(UserPrefEntity("day_rev:$date", rev.toString()))
    }

    /**
     * 应用服务端拉取的增量变更到本地 items 表。
     * upserts: 服务端变更条目的 List<Map> { uuid, type, text, summary, detail, source, rev }
     * deletes: 服务端删除的 uuid 列表
     */
    suspend fun applyServerChanges(
        date: String,
        upserts: List<Map<String, Any?>>,
        deletes: List<String>,
    ) {
        // 先处理远端删除（本地有脏编辑时改为标记修改，以便推回服务端）
        for (uuid in deletes) {
            // A remote delete of a row absent here is ignored. A dirty local row is kept and
            // re-marked dirty with rev plus one, so it is offered to the server again as an
            // upsert; a clean row is removed.
            val local = itemDao.getByUuid(date, uuid) ?: continue
            if (local.dirty != 0) {
                itemDao.updateItem(
                    date = date, uuid = uuid, text = local.text, summary = local.summary,
                    detail = local.detail, position = local.position,
                    source = local.source, rev = local.rev + 1, dirty = 1,
                )
            } else {
                itemDao.deleteByUuid(date, uuid)
            }
        }

        // 处理远端 upserts
        for (c in upserts) {
            // Entries without a string uuid are skipped. Missing fields default as follows: text
            // to empty, summary to text, detail to empty, source to manual and rev to 0.
            val uuid = c["uuid"] as? String ?: continue
            val local = itemDao.getByUuid(date, uuid)
            val text = c["text"] as? String ?: ""
            val summary = c["summary"] as? String ?: text
            val detail = c["detail"] as? String ?: ""
            val source = c["source"] as? String ?: "manual"
            val srvRev = (c["rev"] as? Number)?.toInt() ?: 0

            // A row new to this device is inserted clean at position 0 in the section named by
            // type, or in company when type is missing.
            if (local == null) {
                val sec = c["type"] as? String ?: "company"
                itemDao.upsert(DayItemEntity(
                    uuid = uuid, date = date, section = sec,
                    position = 0, text = text, summary = summary,
                    detail = detail, source = source, rev = srvRev,
                    dirty = 0,
                ))
            } else if (local.dirty == 0) {
                // 本地无未提交编辑 → 用服务端版本
                itemDao.updateItem(
                    date = date, uuid = uuid, text = text, summary = summary,
                    detail = detail, position = local.position,
                    source = source, rev = srvRev, dirty = 0,
                )
            }
            // 本地有脏编辑时跳过，保留本地改动
        }
    }

    // endregion

    // region AI 聊天历史持久化

    /** 读取某用户的 AI 聊天历史 JSON（序列化后的列表）。 */
    suspend fun getAiChatHistoryJson(username: String): String? =
        prefDao.getValue("ai_chat_history:$username")

    /** 保存某用户的 AI 聊天历史 JSON。 */
    suspend fun setAiChatHistoryJson(username: String, json: String) {
        // Each user has a separate key made of the ai_chat_history prefix and the username, and
        // the JSON is stored as given.
        prefDao.setValue(UserPrefEntity("ai_chat_history:$username", json))
    }

    // endregion

    // region E-mail 配置持久化

    /** 读取某用户的邮箱配置 JSON。 */
    suspend fun getEmailConfigJson(username: String): String? =
        prefDao.getValue("email_config:$username")

    /** 保存某用户的邮箱配置 JSON。 */
    suspend fun setEmailConfigJson(username: String, json: String) {
        // Uses the same per-user key scheme as the chat history, under the email_config prefix.
        prefDao.setValue(UserPrefEntity("email_config:$username", json))
    }

    // endregion

    private fun hasContent(d: DayData): Boolean =
        (d.company?.isNotEmpty() == true) || (d.personal?.isNotEmpty() == true) ||
            (d.chat?.isNotEmpty() == true) ||
            (d.customData?.values?.any { list -> !list.isNullOrEmpty() } == true)

    /**
     * These are the fixed preference keys; per-day and per-user keys are built inline by the
     * methods above.
     */
    companion object {
        private const val PREF_CACHE_META = "cache_meta"
        private const val PREF_CONFLICT_RESULT = "conflict_result"
        private const val MAX_MONTH_SNAPSHOTS = 31

        @Volatile
        private var INSTANCE: CacheRepository? = null

        // The volatile field is read first without a lock and checked again inside synchronized,
        // so concurrent first calls create a single instance; later calls ignore the context they
        // pass.
        fun getInstance(context: Context): CacheRepository =
            INSTANCE ?: synchronized(this) { INSTANCE ?: CacheRepository(context).also { INSTANCE = it } }
    }
}
