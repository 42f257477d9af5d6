package com.soldador.network

import android.os.Handler
import android.os.Looper
import com.soldador.utils.SERVER_URL
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Calls made before login (login, version): no credentials.
 */
object ApiClient {
    private val http = OkHttpClient()

    val client: ApiInterface
        get() = create(http)

    /** Replies come back on the main thread, where the screens handle them. */
    internal fun create(http: OkHttpClient): ApiInterface = Retrofit.Builder()
        .baseUrl(SERVER_URL)
        .client(http)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiInterface::class.java)
}
