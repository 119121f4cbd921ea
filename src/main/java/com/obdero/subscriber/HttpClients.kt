/*
 * Gives each caller a new OkHttpClient with OkHttp's default settings.
 */
package com.obdero.subscriber

import okhttp3.OkHttpClient

internal object HttpClients {
    fun create(): OkHttpClient = OkHttpClient()
}
