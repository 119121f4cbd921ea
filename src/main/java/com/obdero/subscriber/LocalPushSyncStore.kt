/*
 * Keeps the one push-sync record in private SharedPreferences, one key per field; before any save,
 * read yields nulls and zeros.
 */
package com.obdero.subscriber

import android.content.Context

class LocalPushSyncStore(context: Context) : PushSyncStore {
    private val prefs = context.getSharedPreferences("push-sync", Context.MODE_PRIVATE)

    override fun read() = PushSyncRecord(prefs.getString("success", null), prefs.getString("retry_key", null), prefs.getLong("retry_at", 0L), prefs.getInt("attempts", 0))

    override fun save(record: PushSyncRecord) {
        // commit writes to disk before save returns, unlike apply.
        prefs.edit().putString("success", record.success).putString("retry_key", record.retryKey)
            .putLong("retry_at", record.retryAt).putInt("attempts", record.attempts).commit()
    }
}
