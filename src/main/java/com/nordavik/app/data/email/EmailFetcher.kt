/*
 * Connects to an IMAP server with account credentials and collects metadata for messages dated
 * today from the inbox and from a sent folder. fetchToday checks input and fills defaults, then
 * fetchFilter opens two store connections in turn: the first scans the inbox and records which
 * messages are seen, and the second finds a sent folder by name and scans it. Each scan prefetches
 * headers for the last MAX_SCAN messages, keeps those dated today and turns each into a MailMeta
 * with a short plain-text preview. All day comparisons share the single YMD formatter.
 */
package com.nordavik.app.data.email

import com.sun.mail.imap.IMAPFolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties
import javax.mail.FetchProfile
import javax.mail.Flags
import javax.mail.Folder
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Multipart
import javax.mail.Session
import javax.mail.Store
import javax.mail.internet.InternetAddress

/**
 * 邮件拉取
 */
object EmailFetcher {

  /**
   * date is today's yyyy-MM-dd string when the message matched today, else empty; body is at most
   * 300 characters of tag-stripped text.
   */
  data class MailMeta(
    val uid: String,
    val subject: String,
    val from: String?,
    val messageId: String?,
    val date: String,
    val sent: Boolean = false,
    val body: String = ""
  )

  /**
   * inboxCount is the whole inbox size, while new and total both count only today's reported inbox
   * mails; rawError is set only by err.
   */
  data class Result(
    val new: Int,
    val read: Int,
    val sent: Int,
    val inboxCount: Int,
    val total: Int,
    val titles: List<String>,
    val readTitles: List<String>,
    val sentTitles: List<String>,
    val inboxMails: List<MailMeta>,
    val sentMails: List<MailMeta>,
    val date: String,
    val rawError: String? = null
  )

  /**
   * Counted by message position, so on a busy day, mails of today older than the last 100 are
   * never seen.
   */
  private const val MAX_SCAN = 100  // 每文件夹最多扫描 N 封
  /**
   * SimpleDateFormat uses the default time zone, so "today" means the device's local day.
   */
  private val YMD = SimpleDateFormat("yyyy-MM-dd", Locale.US)

  /**
   * 直连模式：直接用邮箱账号密码连接 IMAP
   */
  fun fetchToday(email: String, server: String?, port: Int?, password: String, useSsl: Boolean = true): EmailFetcher.Result {
    val em = email.trim()
    // A null or blank server falls back to the default host; the port defaults to 993 whether or
    // not SSL is used.
    val h = server?.trim().takeIf { !it.isNullOrEmpty() } ?: "imap.qiye.aliyun.com"
    val p = port ?: 993

    // These checks return before any network access.
    if (em.isEmpty()) return err("未配置邮箱地址，请在设置中填写")
    if (password.isEmpty()) return err("邮箱密码未配置，请在设置中填写")

    val today = YMD.format(Date())
    return try {
      fetchFilter(em, h, p, password, useSsl, today)
    } catch (e: Exception) {
      // Reached when the inbox login fails, since fetchFilter throws in that case.
      err("邮箱连接失败: ${e.message ?: e.javaClass.simpleName}")
    }
  }

  // ---- 拉取核心 ----

  private fun fetchFilter(
    email: String,
    host: String,
    port: Int,
    password: String,
    ssl: Boolean,
    today: String,
  ): Result {
    val inboxRaw = mutableListOf<MailMeta>()
    val inboxUidsRead = mutableSetOf<String>()
    var inboxTotal = 0

    // ── INBOX ──
    // A failed connect or login is thrown, so fetchToday reports it instead of zero mails.
    (openStore(host, port, email, password, ssl) ?: throw MessagingException("无法连接或登录 $host:$port")).use { inStore ->
      val inbox = inStore.getFolder("INBOX")
      // A missing INBOX gives zero mails and no error.
      if (inbox.exists()) {
        inbox.open(Folder.READ_ONLY)
        try {
          inboxTotal = inbox.messageCount
          // 近 100 封
          val recent = takeLastSafe(inbox.messages, MAX_SCAN)
          // 批量预取
          prefetch(recent, flags = true, headers = true)
          for (m in recent) {
            try {
              // Messages are walked in ascending number order, so inboxRaw stays oldest first.
              if (!isTodayRecv(m, today)) continue
              inboxRaw.add(toMeta(m, false))
              // READ_ONLY plus peek keeps this scan from marking mails as seen, so SEEN reflects
              // the user's own reads.
              if (m.flags.contains(Flags.Flag.SEEN))
                inboxUidsRead.add(uidOf(m))
            } catch (_: Exception) {}
          }
        } finally {
          try { inbox.close(false) } catch (_: Exception) {}
        }
      }
    }

    // The newest 50 of today's inbox mails are reported.
    val newest = inboxRaw.takeLast(50)
    // Read state is matched by uid; with 70 mails today, only the last 50 are kept and only their
    // seen ones are counted.
    val readMails = newest.filter { it.uid in inboxUidsRead }

    // ── Sent Items ──
    val sentRaw = mutableListOf<MailMeta>()
    // Unlike the inbox, a failed connect here just leaves the sent list empty.
    openStore(host, port, email, password, ssl)?.use { inStore ->
      val sentName = findSentFolder(inStore)
      if (sentName != null) {
        try {
          val sf = inStore.getFolder(sentName)
          if (sf.exists()) {
            sf.open(Folder.READ_ONLY)
            try {
              val recent = takeLastSafe(sf.messages, MAX_SCAN)
              prefetch(recent, flags = false, headers = true)
              sentRaw.addAll(collectToday(sf, recent, today, isSent = true))
            } finally {
              try { sf.close(false) } catch (_: Exception) {}
            }
          }
        } catch (_: Exception) {}
      }
    }

    return Result(
      new = newest.size,
      read = readMails.size,
      sent = sentRaw.size,
      inboxCount = inboxTotal,
      total = newest.size,
      titles = newest.map { it.subject },
      readTitles = readMails.map { it.subject },
      sentTitles = sentRaw.map { it.subject },
      inboxMails = newest,
      sentMails = sentRaw,
      date = today,
    )
  }

  // ---- Store / Folder 操作 ----

  private fun openStore(host: String, port: Int, user: String, pw: String, ssl: Boolean): Store? {
    return try {
      val props = Properties().apply {
        put("mail.store.protocol", if (ssl) "imaps" else "imap")
        put("mail.imap.ssl.enable", ssl.toString())
        // Host name checking applies to the imaps protocol only.
        put("mail.imaps.ssl.checkserveridentity", "true")
        // Timeouts are in milliseconds: 20 s to connect or write, 30 s per read.
        put("mail.imap.connectiontimeout", "20000")
        put("mail.imap.timeout", "30000")
        put("mail.imap.writetimeout", "20000")
        put("mail.imaps.connectiontimeout", "20000")
        put("mail.imaps.timeout", "30000")
        put("mail.imaps.writetimeout", "20000")
        put("mail.mime.address.strict", "false")
        put("mail.imap.fetchsize", "8192")
        put("mail.imap.enableimapevents", "false")
        put("mail.imap.peek", "true")
        put("mail.imaps.peek", "true")
      }
      // A fresh Session is built per call, so settings never leak into a shared default session.
      val store = Session.getInstance(props, null).getStore(if (ssl) "imaps" else "imap")
      store.connect(host, port, user, pw)
      store
    } catch (_: Exception) {
      null
    }
  }

  /** 最后 N 封 */
  private fun takeLastSafe(msgs: Array<Message>, n: Int): List<Message> {
    // For 250 messages and n = 100 this keeps indices 150 until 250.
    if (msgs.size <= n) return msgs.toList()
    // 最后 n 封
    return msgs.sliceArray(msgs.size - n until msgs.size).toList()
  }

  /** 批量预取 FLAGS + ENVELOPE */
  private fun prefetch(msgs: List<Message>, flags: Boolean, headers: Boolean) {
    if (msgs.isEmpty()) return
    try {
      val fp = FetchProfile()
      if (flags) fp.add(FetchProfile.Item.FLAGS)
      fp.add(FetchProfile.Item.ENVELOPE)
      // The Date and Message-ID headers are fetched in the same batch for the date fallback and
      // for toMeta.
      fp.add("Date")
      fp.add("Message-ID")
      // The batch goes through the first message's folder, so every message in the list must come
      // from one open folder.
      msgs[0].folder.fetch(msgs.toTypedArray(), fp)
    } catch (_: Exception) {}
  }

  /** 用 receivedDate 判断是否当天 */
  private fun isTodayRecv(m: Message, today: String): Boolean {
    return try {
      // receivedDate is the server's arrival time; only when it is missing is the sender-written
      // Date header used.
      val rd = m.receivedDate
      if (rd != null) {
        YMD.format(rd) == today
      } else {
        // 回退到 Date header
        val hdr = m.getHeader("Date")?.firstOrNull()
        if (hdr != null) {
          // An unparsable header yields null and the message counts as not today.
          parseDateHeader(hdr)?.let { d ->
            if (YMD.format(d) == today) return true
          }
        }
        false
      }
    } catch (_: Exception) { false }
  }

  private fun collectToday(folder: Folder, recent: List<Message>, today: String, isSent: Boolean): List<MailMeta> {
    val result = mutableListOf<MailMeta>()
    for (m in recent) {
      try {
        if (isTodayRecv(m, today)) {
          result.add(toMeta(m, isSent))
        }
      } catch (_: Exception) {}
    }
    return result
  }

  private fun parseDateHeader(raw: String): Date? {
    // Patterns are tried in order and the first successful parse wins; all failures give null.
    val fmts = arrayOf(
      "EEE, d MMM yyyy HH:mm:ss Z",
      "EEE, d MMM yyyy HH:mm:ss zzz",
      "d MMM yyyy HH:mm:ss Z",
      "EEE, dd MMM yyyy HH:mm:ss Z",
      "yyyy-MM-dd HH:mm:ss",
    )
    for (f in fmts) {
      try {
        return SimpleDateFormat(f, Locale.US).parse(raw.trim())
      } catch (_: Exception) {}
    }
    return null
  }

  private fun uidOf(m: Message): String {
    return try {
      val f = m.folder
      // Outside an IMAPFolder the message number is used, which is a position rather than a stable
      // id.
      if (f is IMAPFolder) f.getUID(m).toString() else m.messageNumber.toString()
    } catch (_: Exception) { m.messageNumber.toString() }
  }

  private fun toMeta(m: Message, isSent: Boolean): MailMeta {
    return MailMeta(
      uid = uidOf(m),
      subject = try { m.subject ?: "(无主题)" } catch (_: Exception) { "(无主题)" },
      from = try { (m.from?.firstOrNull() as? InternetAddress)?.address ?: m.getHeader("From")?.firstOrNull() } catch (_: Exception) { null },
      messageId = try { m.getHeader("Message-ID")?.firstOrNull() } catch (_: Exception) { null },
      date = try {
        // The day is recomputed from the current clock here rather than taken from fetchFilter.
        val day = YMD.format(Date())
        if (isTodayRecv(m, day)) YMD.format(Date()) else ""   // today
      } catch (_: Exception) { "" },
      sent = isSent,
      body = bodyPreview(m),
    )
  }

  private fun bodyPreview(m: Message): String {
    return try {
      when (val c = m.content) {
        is String -> c
        is Multipart -> {
          val sb = StringBuilder()
          for (i in 0 until c.count) {
            try {
              val p = c.getBodyPart(i)
              // A nested multipart (e.g. text beside an attachment) gives its first part.
              val pd = p.content.let { if (it is Multipart && it.count > 0) it.getBodyPart(0).content else it }
              if (pd is String) {
                sb.append(pd).append("\n")
                // Collection stops once about 5000 characters are gathered; the preview is cut to
                // 300 after stripping.
                if (sb.length > 5000) break
              }
            } catch (_: Exception) {}
          }
          sb.toString()
        }
        else -> ""
      }.trim().stripHtml().take(300)
    } catch (_: Exception) { "" }
  }

  private fun findSentFolder(store: Store): String? {
    try {
      val root = store.getDefaultFolder()
      val folders = root.list("*")
      val names = folders.mapNotNull {
        try { it.fullName.lowercase() } catch (_: Exception) { null }
      }
      // Order matters: each keyword is checked against all folders before the next, so with "Sent"
      // and "Sent Items" present, "Sent Items" wins.
      val want = listOf("sent items", "已发送", "sent", "sentmail")
      for (w in want) {
        for (i in names.indices) {
          // Matching is a lowercase substring test, but the folder's original full name is
          // returned for opening.
          if (names[i].contains(w)) return folders[i].fullName
        }
      }
    } catch (_: Exception) {}
    return null
  }

  private fun err(msg: String): Result {
    // An error result has every count and list empty, with today's date.
    return Result(0, 0, 0, 0, 0, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), YMD.format(Date()), msg)
  }

  private fun String.stripHtml(): String {
    // Each tag becomes a space, then whitespace runs collapse to one space.
    return replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()
  }
}
