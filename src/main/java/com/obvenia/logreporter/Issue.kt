/*
 * Only made through create(); both fields start null and are set afterwards.
 */
package com.obvenia.logreporter

/**
 * What the user reports: a title and who reports it.
 */
class Issue private constructor() {
    var title: String? = null
    var reporter: String? = null

    companion object {
        @JvmStatic
        fun create() = Issue()
    }
}
