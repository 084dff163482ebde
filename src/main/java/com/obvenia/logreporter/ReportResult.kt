package com.obvenia.logreporter

/**
 * The code the log service gave the uploaded report; the user quotes it to support.
 */
class ReportResult(val feedbackCode: String)
