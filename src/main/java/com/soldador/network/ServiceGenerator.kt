package com.soldador.network

import com.orhanobut.hawk.Hawk
import com.soldador.model.UserDetails
import com.soldador.utils.USER
import okhttp3.OkHttpClient

/**
 * Calls made after login: each one sends the stored user's access token.
 */
object ServiceGenerator {
    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        val token = Hawk.get<UserDetails>(USER)?.access_token ?: ""
        chain.proceed(chain.request().newBuilder().header("access_token", token).build())
    }.build()

    val client: ApiInterface
        get() = ApiClient.create(http)
}
