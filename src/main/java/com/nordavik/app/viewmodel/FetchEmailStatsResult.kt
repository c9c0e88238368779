package com.nordavik.app.viewmodel

import com.nordavik.app.data.email.EmailFetcher

// Fetches today's mail stats; SSL is used unless the port is 143.
internal fun fetchEmailStatsResult(address: String, server: String, port: Int, pwd: String) = EmailFetcher.fetchToday(address, server, port, pwd, port != 143)
