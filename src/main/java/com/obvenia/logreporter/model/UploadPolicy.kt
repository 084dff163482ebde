package com.obvenia.logreporter.model

/**
 * Where and how to upload the log zip: the object-store URL and method, the headers or form fields
 * to send with it, and the key the stored file goes by.
 */
data class UploadPolicy(
    val fileKey: String?,
    val uploadUrl: String?,
    val httpMethod: String?,
    val headerFields: List<NameValue>?,
    val formFields: List<NameValue>?,
    val needExtractHeaderNames: List<String>?,
    val needCallServer: Boolean?,
    val keyInfoFields: List<NameValue>?,
)
