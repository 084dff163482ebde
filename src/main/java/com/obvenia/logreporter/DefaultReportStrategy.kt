/*
 * A single shared instance names the zip and uploads it through ApiManager; a failure at any step
 * ends the report with an exception.
 */
package com.obvenia.logreporter

import com.obvenia.logreporter.api.ApiManager
import com.obvenia.logreporter.error.ReportException
import java.io.File

/**
 * Uploads the zip to the log service: gets an upload policy, stores the file where it says, tells
 * the service it is stored and gets the feedback code for it.
 */
class DefaultReportStrategy private constructor() : IReportStrategy {

    override fun generateLogFileName(saveDir: String, issue: Issue?): String {
        // saveDir is not used. A title "crash" at 1000 ms gives crash_1000.zip; a null issue or
        // null title gives logs_1000.zip.
        return (issue?.title ?: "logs") + "_" + System.currentTimeMillis() + ".zip"
    }

    override fun onReport(issue: Issue?, file: File): ReportResult {
        val api = ApiManager.sInstance
        // A missing policy or file key raises -102, and a missing or empty feedback code raises
        // -103. Errors inside the ApiManager calls pass through uncaught.
        val policy = api.getSimpleFileUploadPolicy() ?: throw ReportException(-102, "no upload policy")
        val fileKey = policy.fileKey ?: throw ReportException(-102, "upload policy without file key")
        api.uploadFile(policy, file)
        api.notifyCStoreUploadResult(policy, fileKey)
        val code = api.fetchFeedbackCode(Reporter.getInstance().getProductCode(), fileKey, issue?.reporter)
        if (code.isNullOrEmpty()) {
            throw ReportException(-103, "no feedback code for $fileKey")
        }
        return ReportResult(code)
    }

    companion object {
        private val sInstance = DefaultReportStrategy()

        @JvmStatic
        fun getInstance(): IReportStrategy = sInstance
    }
}
