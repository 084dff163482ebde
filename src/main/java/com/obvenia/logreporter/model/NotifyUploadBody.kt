/*
 * A stored file's key and upload result, with optional name-value lists.
 */
package com.obvenia.logreporter.model

data class NotifyUploadBody(
    val fileKey: String,
    val uploadResult: String,
    val headerFields: List<NameValue>?,
    val keyInfoFields: List<NameValue>?,
)
