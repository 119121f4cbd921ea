/*
 * Runs push syncs on one background thread and publishes their state as LiveData. initialize
 * builds the engine and ties registration changes to sync. Each sync's result counts only if no
 * newer sync or restart happened meanwhile. Retries go through later.
 */
package com.obdero.subscriber

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object PushRuntime {
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val mutable = MutableLiveData(PushState.WAITING)
    val state: LiveData<PushState> = mutable
    private var engine: PushSyncEngine? = null
    private var engineBase: String? = null
    // Bumped on every (re)start so that results of superseded syncs are ignored.
    private var generation = 0L
    private var scheduled: ScheduledFuture<*>? = null

    @Synchronized
    fun initialize(context: Context, api: PushApi? = null) {
        val app = context.applicationContext
        val currentBase = TenantStore.apiBase(app).toString()
        // A supplied api is keyed by a marker, so once installed, further calls with an api return
        // early. Otherwise the pending run is cancelled and generation bumped.
        if (api != null) { if (engine != null && engineBase == "__CUSTOM__") return; scheduled?.cancel(false); scheduled=null; generation++; engine = PushSyncEngine(KeystoreTokenStore(app), PushRegistration::current, LocalPushSyncStore(app), api, BuildConfig.VERSION_NAME); engineBase="__CUSTOM__"; PushRegistration.onChanged={sync()}; mutable.postValue(PushState.WAITING); return }
        // Without an api, the engine is rebuilt only when the tenant's API base has changed.
        if (engine != null && engineBase == currentBase) return; scheduled?.cancel(false); scheduled=null; generation++; engine = PushSyncEngine(KeystoreTokenStore(app), PushRegistration::current, LocalPushSyncStore(app), HttpPushApi(base = TenantStore.apiBase(app)), BuildConfig.VERSION_NAME); engineBase=currentBase; PushRegistration.onChanged={sync()}; mutable.postValue(PushState.WAITING)
    }

    @Synchronized
    fun sync() {
        val active = engine ?: return
        generation++
        val expected = generation
        scheduled?.cancel(false)
        // engine.sync runs on the executor thread outside the lock.
        scheduled=executor.schedule(Runnable {
            val result=active.sync()
            synchronized(PushRuntime){
                // Stale results are dropped. A call that captured generation 5 posts and retries
                // nothing once a newer sync has made it 6.
                if(engine===active && generation==expected){ mutable.postValue(result.state); if(result.retryMillis>0)later(result.retryMillis,expected) }
            }
        },0,TimeUnit.MILLISECONDS)
    }

    /**
     * The retry calls sync, which bumps generation again, so a newer sync or restart cancels or
     * ignores it.
     */
    @Synchronized private fun later(delay:Long,expected:Long){ if(generation!=expected)return; scheduled=executor.schedule(Runnable { sync() },delay,TimeUnit.MILLISECONDS) }
}
