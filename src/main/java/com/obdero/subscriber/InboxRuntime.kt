/*
 * Holds the subscriber inbox in LiveData, refreshing it from an inbox API on one background thread
 * and publishing results through the main-thread handler. Dismissals remove an item from view at
 * once, then are queued per stored token and sent on the next refresh. Every background write
 * first checks that the stored token still equals the one the work began with, so results for a
 * replaced or cleared token are dropped. initialize must run first; otherwise sync, syncFromPush
 * and dismiss return without acting.
 */
package com.obdero.subscriber

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object InboxRuntime {
    val state = MutableLiveData(InboxState())
    /**
     * The single thread runs refreshes and pending-queue edits one at a time, so they never
     * overlap.
     */
    private val executor = Executors.newSingleThreadExecutor(); private val main = Handler(Looper.getMainLooper())
    // Ids dismissed locally; kept out of every published state.
    private val hidden = ConcurrentHashMap.newKeySet<String>(); private var api: InboxApi? = null; private var context: Context? = null; private var running = false

    /**
     * This and dismiss set state.value directly, so they must be called on the main thread.
     */
    fun clearVisible() {
        hidden.clear()
        state.value = InboxState()
        context?.let { SubscriberNotifications.updateCount(it, 0) }
    }

    @Synchronized fun initialize(context: Context, api: InboxApi? = null) { this.context = context.applicationContext; this.api = api ?: HttpSubscriberApi(base = TenantStore.apiBase(this.context!!)) }
    fun syncFromPush() {
        val ctx = context ?: return
        executor.execute {
            // A token read that throws counts as no token, so no refresh is run.
            if (runCatching { KeystoreTokenStore(ctx).read() != null }.getOrDefault(false)) refresh(ctx)
        }
    }
    /**
     * The running flag drops overlapping sync calls until the queued refresh ends; syncFromPush
     * and dismiss ignore it.
     */
    @Synchronized fun sync() { val ctx = context ?: return; if (running) return; running = true; executor.execute { try { refresh(ctx) } finally { synchronized(this) { running = false } } } }

    fun dismiss(id: String) {
        val ctx = context ?: return
        if (!validInboxId(id)) return
        val store = KeystoreTokenStore(ctx); val token = runCatching { store.read() }.getOrNull() ?: return
        // Unknown or already removed ids return here, so repeated dismissals lower the count only
        // once.
        val current = state.value ?: InboxState(); if (current.items.none { it.id == id }) return
        // A count of 5 becomes 4; a count of 0 stays 0.
        hidden += id; val visible = current.items.filterNot { it.id == id }; val count = (current.count - 1).coerceAtLeast(0)
        state.value = current.copy(items = visible, count = count); SubscriberNotifications.updateCount(ctx, count)
        executor.execute {
            try {
                // Only queue the dismissal if the same token is still stored.
                val unlocked = KeystoreTokenStore(ctx).read()?.takeIf { it == token } ?: return@execute; val pending = InboxPending(ctx); val ids = pending.read(unlocked); ids += id; pending.save(unlocked, ids)
                refresh(ctx)
            } catch (failure: Exception) {
                main.post { if (runCatching { KeystoreTokenStore(ctx).read() == token }.getOrDefault(false)) state.value = (state.value ?: InboxState()).copy(failed = true) }
            }
        }
    }

    private fun refresh(ctx: Context) {
        val store = KeystoreTokenStore(ctx)
        var tokenForFailure: String? = null
        try {
            // With no token, an empty state is published under a null token, which publish accepts
            // only if reading still yields null.
            val token = store.read() ?: return publish(ctx, null, InboxState()); tokenForFailure = token; val pending = InboxPending(ctx)
            // An unreadable queue counts as empty; queued ids join hidden so they stay filtered
            // even if the server still returns them.
            val queued = try { pending.read(token) } catch (failure: Exception) { mutableSetOf() }; hidden += queued
            // Send queued dismissals; stop at the first one that fails.
            for (id in queued.toList()) {
                // Each success saves the shorter queue so it is not resent; AUTH failures go to
                // the outer handler, and other errors leave the rest for a later refresh.
                try { (this.api ?: error("INBOX_NOT_INITIALIZED")).dismiss(token, id); queued -= id; pending.save(token, queued) } catch (failure: AppFailure) { if (failure.kind == FailureKind.AUTH) throw failure; break } catch (failure: Exception) { break }
            }
            val all = mutableListOf<InboxItem>(); val api = this.api ?: error("INBOX_NOT_INITIALIZED"); var cursor: String? = null; var count = 0; var pages = 0
            do {
                // Cursors must parse as Long and decrease; a non-numeric cursor throws
                // NumberFormatException.
                val page = api.inbox(token, cursor); count = page.count; require(page.next == null || cursor == null || page.next.toLong() < cursor.toLong()); all += page.items; cursor = page.next; pages += 1
                // A 101st page or a repeated id across pages aborts the refresh.
                require(pages <= 100 && all.map { it.id }.distinct().size == all.size)
            } while (cursor != null)
            publish(ctx, token, InboxState(all, count))
        } catch (failure: AppFailure) {
            val token = tokenForFailure
            // A token is cleared only if it still matches, so a newer token survives.
            if (failure.kind == FailureKind.AUTH && token != null) { store.clearIfMatches(token); PushRuntime.sync(); publish(ctx, null, InboxState(authExpired = true)) } else fail(ctx, token)
        } catch (error: Exception) {
            Log.e("YBS_INBOX_RUNTIME", "Inbox refresh failed: ${error.javaClass.name}: ${error.message ?: "NO_MESSAGE"}", error)
            val token = tokenForFailure
            main.post {
                // NumberFormatException is tested before IllegalArgumentException because it is a
                // subclass; the chosen code is placed in the count field.
                if (runCatching { KeystoreTokenStore(ctx).read() == token }.getOrDefault(false)) state.value = InboxState(emptyList(), when (error) { is NumberFormatException -> 991; is IllegalArgumentException -> 992; is IllegalStateException -> 993; else -> 999 }, true)
            }
        }
    }

    private fun fail(ctx: Context, token: String?) {
        main.post {
            if (runCatching { KeystoreTokenStore(ctx).read() == token }.getOrDefault(false)) state.value = (state.value ?: InboxState()).copy(failed = true)
        }
    }

    private fun publish(ctx: Context, token: String?, value: InboxState) {
        main.post {
            if (runCatching { KeystoreTokenStore(ctx).read() == token }.getOrDefault(false)) {
                // With count 10 and one of three items hidden, count becomes 9.
                val visible = value.items.filterNot { hidden.contains(it.id) }; val removed = value.items.size - visible.size; state.value = value.copy(items = visible, count = (value.count - removed).coerceAtLeast(0), failed = false); SubscriberNotifications.updateCount(ctx, state.value!!.count)
            }
        }
    }
}
