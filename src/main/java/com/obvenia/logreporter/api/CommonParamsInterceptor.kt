/*
 * Adds a JSON content type and three auth headers, read from Reporter.config() on each request, to
 * every call made by the Retrofit client.
 */
package com.obvenia.logreporter.api

import com.obvenia.logreporter.Reporter
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * add common parameters into http request.
 */
class CommonParamsInterceptor: Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val parameter = Reporter.config()

        // addHeader appends rather than replaces, so any existing header with the same name is
        // kept as well. A null app code is sent as an empty value.
        val requestBuilder = originRequest.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("x-auth-app", parameter.mAppCode ?: "")
                .addHeader("x-auth-refer", parameter.mAuthRefer)
                .addHeader("x-auth-brand", parameter.mBrand)
                .build()

        return chain.proceed(requestBuilder)
    }
}
