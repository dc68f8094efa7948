/*
 * Holds one connection session's identity, traffic counters and lifecycle fields, and converts the
 * session to and from a string-keyed map. updateStats copies the counters from a UsageStats
 * snapshot and, while the session is active, recomputes duration from startTime. fromMap fills
 * defaults for missing or mistyped fields. toMap writes status as its value string and adds the
 * derived totalBytes, which fromMap does not read back.
 */
package com.taltelio

data class SessionData(
    val sessionId: String,
    val startTime: Long,
    val deviceId: String,
    val deviceName: String,
    val accountId: Long,
    val operator: String = "Unknown",
    var uploadBytes: Long,
    var downloadBytes: Long,
    var status: SessionStatus,
    var lastUpdate: Long,
    var statsInitialized: Boolean,
    var endTime: Long? = null,
    var duration: Long? = null,
    var disconnectReason: String? = null,
    var isSynced: Boolean = false
) {
    /**
     * Computed on every read, so it follows updateStats with no separate bookkeeping; for example,
     * 300 up and 700 down give 1000.
     */
    val totalBytes: Long
        get() = uploadBytes + downloadBytes

    fun toMap(): Map<String, Any?> = mapOf(
        "sessionId" to sessionId,
        "startTime" to startTime,
        "deviceId" to deviceId,
        "deviceName" to deviceName,
        "accountId" to accountId,
        "operator" to operator,
        "uploadBytes" to uploadBytes,
        "downloadBytes" to downloadBytes,
        "totalBytes" to totalBytes,
        "status" to status.value,
        "lastUpdate" to lastUpdate,
        "statsInitialized" to statsInitialized,
        "endTime" to endTime,
        "duration" to duration,
        "disconnectReason" to disconnectReason,
        "isSynced" to isSynced
    )

    /**
     * The counters are replaced rather than added to, so stats must carry running totals. Duration
     * is left unchanged for any status other than ACTIVE.
     */
    fun updateStats(stats: UsageStats) {
        uploadBytes = stats.uploadBytes
        downloadBytes = stats.downloadBytes
        lastUpdate = stats.timestamp
        if (status == SessionStatus.ACTIVE) {
            // For example, startTime 1000 and timestamp 4600 give a duration of 3600.
            val calculatedDuration = stats.timestamp - startTime
            // A duration above one week (604800 seconds) is reset to 0
            duration = if (calculatedDuration > 604800) 0 else calculatedDuration
        }
    }

    companion object {
        fun fromMap(map: Map<String, Any?>): SessionData? {
            val sessionId = map["sessionId"] as? String ?: return null
            // Numbers read back from JSON may be Int or Long. A missing id or start time returns null.
            val startTime = (map["startTime"] as? Number)?.toLong() ?: return null
            val deviceId = map["deviceId"] as? String ?: "unknown"
            val deviceName = map["deviceName"] as? String ?: "unknown"
            val accountId = (map["accountId"] as? Number)?.toLong() ?: 0
            val operator = map["operator"] as? String ?: "Unknown"
            val uploadBytes = (map["uploadBytes"] as? Number)?.toLong() ?: 0
            val downloadBytes = (map["downloadBytes"] as? Number)?.toLong() ?: 0
            // An absent or unknown status string falls back to ACTIVE, so a restored session keeps
            // updating its duration in updateStats.
            val status = SessionStatus.values().firstOrNull { it.value == (map["status"] as? String) } ?: SessionStatus.ACTIVE
            // A missing lastUpdate defaults to the current time in epoch seconds, the same unit
            // the duration check assumes.
            val lastUpdate = (map["lastUpdate"] as? Number)?.toLong() ?: (System.currentTimeMillis() / 1000)
            val statsInitialized = map["statsInitialized"] as? Boolean ?: false
            val endTime = (map["endTime"] as? Number)?.toLong()
            val duration = (map["duration"] as? Number)?.toLong()
            val disconnectReason = map["disconnectReason"] as? String
            val isSynced = map["isSynced"] as? Boolean ?: false

            return SessionData(
                sessionId, startTime, deviceId, deviceName, accountId, operator,
                uploadBytes, downloadBytes, status, lastUpdate,
                statsInitialized, endTime, duration, disconnectReason, isSynced
            )
        }
    }
}
