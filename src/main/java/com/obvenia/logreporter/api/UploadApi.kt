/*
 * Declares three JSON POST endpoints relative to the Retrofit base URL. Each returns a synchronous
 * Call of ResponseInfo, which ApiManager executes on the calling thread.
 */
package com.obvenia.logreporter.api

import com.obvenia.logreporter.model.FileInfo
import com.obvenia.logreporter.model.NotifyUploadBody
import com.obvenia.logreporter.model.NotifyUploadResponse
import com.obvenia.logreporter.model.ReportInfoBody
import com.obvenia.logreporter.model.ResponseInfo
import com.obvenia.logreporter.model.UploadPolicy
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * define upload apis
 */
interface UploadApi {
    @POST("api/v1/fileStore/getSimpleFileUploadPolicy")
    fun getSimpleFileUploadPolicy(@Body fileInfo: FileInfo?): Call<ResponseInfo<UploadPolicy?>>

    /**
     * The per-call header map is filled by ApiManager from the policy's extracted header names,
     * and may be empty.
     */
    @POST("api/v1/fileStore/notifyCstoreUploadResult")
    fun notifyCStoreUploadResult(@HeaderMap headers: Map<String, String>?, @Body requestInfo: NotifyUploadBody?): Call<ResponseInfo<NotifyUploadResponse?>>

    @POST("api/v1/log/report")
    fun report(@Body reportInfo: ReportInfoBody): Call<ResponseInfo<String>>
}
