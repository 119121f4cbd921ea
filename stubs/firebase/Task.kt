// Stand-in for com.google.android.gms.tasks (Google Play services, not served here): a task that is already
// complete when it is handed out; its listeners run on the main thread, as Play services runs them.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<T> { fun onComplete(task: Task<T>) }

abstract class Task<T> {
    abstract val isSuccessful: Boolean
    abstract val result: T?
    abstract fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T>
}

internal class CompletedTask<T>(override val result: T?) : Task<T>() {
    override val isSuccessful get() = true

    override fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}
