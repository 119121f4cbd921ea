/*
 * Contract for reading and overwriting the single stored push-sync record.
 */
package com.obdero.subscriber

interface PushSyncStore {
    fun read(): PushSyncRecord
    fun save(record: PushSyncRecord)
}
