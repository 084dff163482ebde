/*
 * Receives a report's outcome: collect or upload failure, success, or duplicate.
 */
package com.obvenia.logreporter

interface IReportListener {
    fun onCollectFailed(throwable: Throwable)

    fun onReportFailed(code: Int, msg: String?)

    fun onReportSuccess(result: ReportResult?)

    fun onReportDuplicate()
}
