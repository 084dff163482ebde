/*
 * A product code and file key, with an optional uid, as one value.
 */
package com.obvenia.logreporter.model

data class ReportInfoBody(val productCode: String, val fileKey: String, val uid: String?)
