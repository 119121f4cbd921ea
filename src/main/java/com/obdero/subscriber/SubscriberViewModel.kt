/*
 * Holds the subscriber screen's UI state and runs each session call (startup check, verification,
 * refresh, unlink) one at a time on a single background thread. Most actions go through work: it
 * marks the state busy on the caller's thread, runs the task off the main thread, maps AppFailure
 * kinds to a UiMessage, syncs the push and inbox runtimes, and posts the next state through the
 * main-thread Handler. LiveData setValue must run on the main thread, so the public methods must
 * be called there. The closed flag stops queued posts from touching state after onCleared.
 */
package com.obdero.subscriber

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executors

class SubscriberViewModel(application: Application) : AndroidViewModel(application) {
    private val api = HttpSubscriberApi(base = TenantStore.apiBase(application))
    private val session = SubscriberSession(api, KeystoreTokenStore(application))
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val mutable = MutableLiveData(UiState())
    /**
     * The first open runs the startup token check. Later calls only refresh, and only when the
     * home screen is showing.
     */
    private var started = false
    @Volatile private var closed = false

    val state: LiveData<UiState> = mutable

    fun open() {
        if (mutable.value!!.busy) return
        if (started) {
            if (mutable.value!!.home) refresh()
            return
        }
        started = true
        // With a stored token, the startup check refreshes. An AUTH failure falls back to the
        // verification screen with AUTH_EXPIRED. Other failures keep home without fresh subscriber
        // data.
        work(verifying = false) {
            if (session.hasToken()) {
                try {
                    UiState(home = true, subscriber = session.refresh())
                } catch (failure: AppFailure) {
                    if (failure.kind == FailureKind.AUTH) {
                        UiState(message = UiMessage.AUTH_EXPIRED)
                    } else {
                        UiState(home = true, message = failure.kind.message(home = true))
                    }
                }
            } else {
                UiState()
            }
        }
    }

    fun verify(account: String, surname: String) {
        // If either field is blank after trimming, verification fails at once: no network call is
        // made and busy is never set.
        if (verificationTrim(account).isEmpty() || verificationTrim(surname).isEmpty()) {
            mutable.value = UiState(message = UiMessage.VERIFY_FAILED)
            return
        }
        work(verifying = true) {
            val subscriber = session.verify(account, surname, "${Build.MANUFACTURER} ${Build.MODEL}", BuildConfig.VERSION_NAME)
            // Sync push registration as soon as the token has been saved.
            PushRuntime.sync()
            // Shows the verified subscriber, still busy, while the first refresh runs. Both posts
            // come from the same executor thread, so this interim state always lands before the
            // final state from work.
            main.post {
                if (!closed) mutable.value = UiState(home = true, subscriber = subscriber, busy = true)
            }
            try {
                UiState(home = true, subscriber = session.refresh())
            } catch (failure: AppFailure) {
                val message = if (failure.kind == FailureKind.AUTH) {
                    UiMessage.AUTH_EXPIRED
                } else {
                    failure.kind.message(home = true)
                }
                // Keep the verified home when the first status call fails for a
                // reason other than an expired session.
                if (failure.kind == FailureKind.AUTH) UiState(message = message)
                else UiState(home = true, subscriber = subscriber, message = message)
            }
        }
    }

    /**
     * This runs on the executor, so it queues behind any running action. It shows AUTH_EXPIRED
     * only if the token is really gone.
     */
    fun pushAuthExpired() {
        executor.execute {
            // If reading the token fails, it is treated as still present, so no message is shown.
            val missing = try { !session.hasToken() } catch (e: Exception) { false }
            if (missing) {
                main.post {
                    if (!closed) mutable.value = UiState(message = UiMessage.AUTH_EXPIRED)
                }
            }
        }
    }

    fun refresh() {
        work(verifying = false) { UiState(home = true, subscriber = session.refresh()) }
    }

    fun unlink() {
        // Captured before work sets busy, so a failed unlink restores this screen as not busy.
        val current = mutable.value!!
        work(verifying = false) {
            try {
                session.unlink()
                UiState()
            } catch (failure: AppFailure) {
                // A rethrown AUTH failure reaches work's handler, which returns AUTH_EXPIRED
                // because verifying is false.
                if (failure.kind == FailureKind.AUTH) throw failure
                current.copy(busy = false, message = UiMessage.UNLINK_FAILED)
            }
        }
    }

    private fun work(verifying: Boolean, task: () -> UiState) {
        // Calls made while busy are dropped silently, not queued.
        if (mutable.value!!.busy) return
        val previous = mutable.value!!
        mutable.value = previous.copy(busy = true, message = null)
        executor.execute {
            val next = try {
                task()
            } catch (failure: AppFailure) {
                if (failure.kind == FailureKind.AUTH) {
                    UiState(
                        message = if (verifying) {
                            UiMessage.VERIFY_FAILED
                        } else {
                            UiMessage.AUTH_EXPIRED
                        },
                    )
                } else {
                    // Non-auth failures restore the previous screen. For example, a NETWORK
                    // failure while verifying from the start screen gives home=false, so
                    // CONNECT_FAILED. The same failure during refresh gives REFRESH_FAILED.
                    previous.copy(
                        busy = false,
                        message = failure.kind.message(
                            home = previous.home || !verifying,
                            verifying = verifying,
                        ),
                    )
                }
            } catch (e: Exception) {
                // Any exception that is not an AppFailure is shown as a server failure.
                previous.copy(busy = false, message = UiMessage.SERVER_FAILED)
            }
            // Sync the background runtimes with the settled credential state.
            PushRuntime.sync()
            InboxRuntime.sync()
            main.post {
                if (!closed) mutable.value = next
            }
        }
    }

    private fun FailureKind.message(home: Boolean, verifying: Boolean = false): UiMessage = when (this) {
        FailureKind.AUTH -> if (verifying) UiMessage.VERIFY_FAILED else UiMessage.AUTH_EXPIRED
        FailureKind.NETWORK -> if (home) UiMessage.REFRESH_FAILED else UiMessage.CONNECT_FAILED
        FailureKind.SERVER -> UiMessage.SERVER_FAILED
        FailureKind.RATE_LIMIT -> UiMessage.RATE_LIMIT
        FailureKind.STORAGE -> UiMessage.STORAGE_FAILED
        FailureKind.ALREADY_LINKED -> UiMessage.ALREADY_LINKED
    }

    override fun onCleared() {
        closed = true
        // shutdownNow interrupts a running task and removeCallbacksAndMessages drops pending
        // posts. The closed flag guards any post queued after this point.
        executor.shutdownNow()
        main.removeCallbacksAndMessages(null)
    }
}
