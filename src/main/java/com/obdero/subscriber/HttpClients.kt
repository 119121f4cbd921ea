package com.obdero.subscriber

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object HttpClients {
    fun create(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .followRedirects(false)
        .build()
}
