/*
 * Registers the current push token for the stored device token, keyed by the signature in
 * PushSyncStore; a recorded success for the same key skips the call, failures store a retry time
 * with doubling backoff. After the call it rereads device and token, and if either changed returns
 * PENDING with 1 ms so the caller syncs again instead of recording a stale outcome.
 */
package com.obdero.subscriber

class PushSyncEngine(
    private val devices: TokenStore,
    private val tokens: () -> PendingPushRegistration?,
    private val markers: PushSyncStore,
    private val api: PushApi,
    private val version: String,
    private val now: () -> Long = { System.currentTimeMillis() }
) {
    // Any exception becomes PENDING with a one-minute wait.
    fun sync(): PushResult = try{ run() }catch(_:Exception){ PushResult(PushState.PENDING,60_000) }

    private fun run(): PushResult {
        val device=devices.read() ?: return PushResult(PushState.WAITING)
        val token=tokens() ?: return PushResult(PushState.WAITING)
        val key=token.signature(device,version)
        val record=markers.read()
        if(record.success==key) return PushResult(PushState.READY)
        val current=now()
        if(record.retryKey==key && record.retryAt>current) return PushResult(PushState.PENDING,(record.retryAt-current).coerceAtMost(3_600_000))
        val reply=api.register(device,token,version)
        if(devices.read()!=device) return PushResult(PushState.PENDING,1)
        if(reply==PushReply.AUTH) return if(devices.clearIfMatches(device)) PushResult(PushState.AUTH) else PushResult(PushState.PENDING,1)
        val latest=tokens()
        if(latest?.signature(device,version)!=key) return PushResult(PushState.PENDING,1)
        if(reply==PushReply.SUCCESS){ markers.save(PushSyncRecord(key)); return PushResult(PushState.READY) }
        // Exponential backoff starting at one minute, capped at one hour.
        val attempt=(if(record.retryKey==key)record.attempts else 0).coerceIn(0,6)
        // Attempt 0 waits 60 000 ms, 2 waits 240 000, 6 gives 3 840 000, capped to 3 600 000.
        val delay=(60_000L shl attempt).coerceAtMost(3_600_000L)
        markers.save(PushSyncRecord(record.success,key,current+delay,attempt+1))
        return PushResult(PushState.PENDING,delay)
    }
}
