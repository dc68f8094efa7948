/*
 * Snapshot of upload and download byte counts taken at a timestamp.
 */
package com.taltelio

data class UsageStats(
    val uploadBytes: Long,
    val downloadBytes: Long,
    val timestamp: Long
) {
    val totalBytes: Long
        get() = uploadBytes + downloadBytes
}
