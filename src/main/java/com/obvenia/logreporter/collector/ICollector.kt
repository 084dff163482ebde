/*
 * Each collector writes its own file; name() labels it in log messages.
 */
package com.obvenia.logreporter.collector

import android.content.Context

/**
 * Writes one kind of diagnostics into the report's save directory.
 */
interface ICollector {
    fun collect(context: Context, saveDir: String)

    fun name(): String
}
