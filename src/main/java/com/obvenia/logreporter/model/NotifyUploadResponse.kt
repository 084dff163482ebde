/*
 * An empty class; an instance carries no data at all.
 */
package com.obvenia.logreporter.model

class NotifyUploadResponse
