/*
 * Names the log zip and uploads it; DefaultReportStrategy is one implementation.
 */
package com.obvenia.logreporter

import java.io.File

interface IReportStrategy {
    fun generateLogFileName(saveDir: String, issue: Issue?): String?

    fun onReport(issue: Issue?, file: File): ReportResult?
}
