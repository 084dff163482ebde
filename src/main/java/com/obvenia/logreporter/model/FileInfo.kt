/*
 * Pairs a suffix with an access type, both plain strings.
 */
package com.obvenia.logreporter.model

data class FileInfo(val suffix: String, val accessType: String)
