/*
 * Carries a numeric code that ReportViewModel passes to onReportFailed.
 */
package com.obvenia.logreporter.error

class ReportException(val errCode: Int, message: String) : Exception(message)
