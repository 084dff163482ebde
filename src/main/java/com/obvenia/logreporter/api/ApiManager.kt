/*
 * Gets an upload policy from the service, sends a log file to the URL in that policy, and reports
 * the upload result and log details back to the service. Two OkHttp clients are built in init: the
 * Retrofit client for the JSON endpoints in UploadApi, and a separate client for the raw file
 * transfer. getSimpleFileUploadPolicy returns the UploadPolicy that uploadFile and
 * notifyCStoreUploadResult then take as input. Every network or status failure surfaces as a
 * ReportException with a negative code. The base URL and debug flag are read once, when sInstance
 * is created, so later config changes do not reach these clients.
 */
package com.obvenia.logreporter.api

import android.text.TextUtils
import com.obvenia.logreporter.Reporter
import com.obvenia.logreporter.error.ReportException
import com.obvenia.logreporter.model.FileInfo
import com.obvenia.logreporter.model.NotifyUploadBody
import com.obvenia.logreporter.model.NotifyUploadResponse
import com.obvenia.logreporter.model.ReportInfoBody
import com.obvenia.logreporter.model.ResponseInfo
import com.obvenia.logreporter.model.UploadPolicy
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ApiManager {

    /**
     * Retrofit proxy whose calls go through the client that carries CommonParamsInterceptor.
     */
    private val mUploadApi: UploadApi

    /**
     * Used only for the file transfer; it lacks CommonParamsInterceptor, so the policy URL
     * receives only the headers the policy supplies.
     */
    private val mUploadClient: OkHttpClient

    init {
        val logInterceptor = HttpLoggingInterceptor()
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        // Client behind Retrofit; it sets no timeouts, so OkHttp's defaults apply to the JSON
        // calls.
        val builder = OkHttpClient.Builder().addInterceptor(CommonParamsInterceptor())

        // Each limit is 30000 ms; callTimeout also caps the whole call, including redirects and
        // the body transfer.
        val clientBuilder = OkHttpClient.Builder().connectTimeout(TIMEOUT_TIME, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_TIME, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_TIME, TimeUnit.MILLISECONDS)
                .callTimeout(TIMEOUT_TIME, TimeUnit.MILLISECONDS)

        val debuggable = Reporter.debuggable()
        if (debuggable) {
            // log is enabled for debug mode.
            clientBuilder.addInterceptor(logInterceptor)
            // The same interceptor instance is added to both clients.
            builder.addInterceptor(logInterceptor)
        }

        mUploadClient = clientBuilder.build()

        val retrofit = Retrofit.Builder().let {
            // Read once here; a base URL without a trailing slash makes Retrofit's build throw.
            it.baseUrl(Reporter.config().mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(builder.build())
                    .build()
        }

        mUploadApi = retrofit.create(UploadApi::class.java)
    }

    /**
     * Policy form fields are added in their given order, and the file part is added last; with
     * null formFields only the file part is sent.
     */
    private fun createPostRequestBody(uploadPolicy: UploadPolicy, file: File): RequestBody {
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        uploadPolicy.formFields?.forEach {
            multipartBuilder.addFormDataPart(it.name, it.value)
        }

        // add file
        val body: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        multipartBuilder.addFormDataPart("file", file.name, body)
        return multipartBuilder.build()
    }

    private fun createPutRequestBody(file: File): RequestBody {
        return RequestBody.create(MediaType.parse("application/octet-stream"), file)
    }

    /**
     * uploadUrl is force-unwrapped, so a null URL throws here; uploadFile rejects null and empty
     * URLs before calling this.
     */
    private fun createUploadRequest(uploadPolicy: UploadPolicy, file: File): Call {
        val requestBuilder = Request.Builder().url(uploadPolicy.uploadUrl!!)

        // Case-insensitive: "PUT" or "Put" selects PUT, while any other value, including null,
        // falls through to POST. Policy header fields are applied only on the PUT path.
        if ("put" == uploadPolicy.httpMethod?.lowercase()) {
            // put file directly, body is binary data, MIME type is "application/octet-stream".
            uploadPolicy.headerFields?.forEach {
                requestBuilder.addHeader(it.name, it.value)
            }
            requestBuilder.put(createPutRequestBody(file))
        } else {
            // use form data in http post.
            requestBuilder.post(createPostRequestBody(uploadPolicy, file))
        }

        // Only creates the call; uploadFile executes it.
        return mUploadClient.newCall(requestBuilder.build())
    }

    /**
     * execute the request, return the response. throw the exception if failed.
     */
    @Throws(ReportException::class)
    private fun <T> executeRequest(call: retrofit2.Call<ResponseInfo<T>>): Response<ResponseInfo<T>> {
        val response: Response<ResponseInfo<T>>
        try {
            // Any exception from execute, including an IOException, becomes code -102. A non-2xx
            // HTTP reply does not throw and is returned as a normal Response.
            response = call.execute()
        } catch (e: Exception) {
            throw ReportException(
                    -102,
                    "execute request failed: ${e.message}, cause by ${e.cause}"
            )
        }

        return response
    }

    @Throws(ReportException::class)
    fun fetchFeedbackCode(productCode: String, fileKey: String, uid: String?): String? {
        val response = executeRequest(mUploadApi.report(
                ReportInfoBody(productCode, fileKey, uid))
        )
        // No status check is made here; the result is null when Retrofit has no parsed body, for
        // example on a non-2xx reply.
        return response.body()?.data
    }

    @Throws(ReportException::class)
    fun getSimpleFileUploadPolicy(): UploadPolicy? {
        // Asks for a policy for a ".zip" file with access type "b".
        val response = executeRequest(mUploadApi.getSimpleFileUploadPolicy(FileInfo(FILE_SUFFIX, DEFAULT_FILE_ACCESS_TYPE)))
        // Only status "0" counts as success. A null body also fails, because null differs from
        // "0".
        if ("0" != response.body()?.status) {
            throw ReportException(
                    -102,
                    "Unable to upload, getSimpleFileUploadPolicy status is not 200: ${response.body()}"
            )
        }
        return response.body()?.data
    }

    @Throws(ReportException::class)
    fun notifyCStoreUploadResult(uploadPolicy: UploadPolicy, fileKey: String): NotifyUploadResponse? {
        val notifyUploadBody = NotifyUploadBody(fileKey, "", uploadPolicy.headerFields, uploadPolicy.keyInfoFields)
        val headers: MutableMap<String, String> = HashMap()
        val needExtractHeaderNames = uploadPolicy.needExtractHeaderNames

        // Headers are copied only when needCallServer is true and both lists are present;
        // otherwise an empty header map is sent.
        if ((true == uploadPolicy.needCallServer) &&
                (null != needExtractHeaderNames) && (null != uploadPolicy.headerFields)
        ) {
            uploadPolicy.headerFields?.forEach {
                // Example: names ["A"] with fields A=1 and B=2 yield {A=1}. If a name repeats, the
                // later value overwrites the earlier one.
                if (needExtractHeaderNames.contains(it.name)) {
                    headers[it.name] = it.value
                }
            }
        }

        val response = executeRequest(mUploadApi.notifyCStoreUploadResult(headers, notifyUploadBody))
        if ("0" != response.body()?.status) {
            throw ReportException(
                    -105,
                    "Unable to upload, notifyCStoreUploadResult status is not 200: ${response.body()}"
            )
        }
        return response.body()?.data
    }

    @Throws(ReportException::class)
    fun uploadFile(uploadPolicy: UploadPolicy, file: File) {
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(uploadPolicy.uploadUrl)) {
            throw ReportException(-104, "Unable to upload, uploadUrl is empty")
        }

        val response = executeRequest(createUploadRequest(uploadPolicy, file))
        // Closing releases the connection; the status code stays readable afterwards for the check
        // below.
        response.close()

        // isSuccessful means an HTTP code in 200..299. The reply body is not inspected, only closed.
        if (!response.isSuccessful) {
            throw ReportException(
                    -104,
                    "Upload Failed Unexpected code $response"
            )
        }
    }

    @Throws(ReportException::class)
    private fun executeRequest(call: Call): okhttp3.Response {
        val response: okhttp3.Response
        try {
            response = call.execute()
        } catch (e: Exception) {
            throw ReportException(
                    -102, "execute request failed: ${e.message}, cause by ${e.cause}"
            )
        }
        return response
    }

    companion object {
        /**
         * Created eagerly when the companion is first initialised, so Reporter.config() must
         * already be usable at that point.
         */
        val sInstance:ApiManager = ApiManager()

        private const val TAG = "ApiManager"

        private const val FILE_SUFFIX = ".zip"

        private const val DEFAULT_FILE_ACCESS_TYPE = "b"

        /**
         * 30 seconds, in milliseconds.
         */
        private const val TIMEOUT_TIME: Long = 30 * 1000
    }
}
