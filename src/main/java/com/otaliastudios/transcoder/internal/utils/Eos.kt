/*
 * Wraps a source or sink so a caller-supplied lambda can force or suppress end of stream.
 */
package com.otaliastudios.transcoder.internal.utils

import com.otaliastudios.transcoder.sink.DataSink
import com.otaliastudios.transcoder.source.DataSource

internal fun DataSource.forcingEos(force: () -> Boolean): DataSource {
    return EosForcingDataSource(this, force)
}

internal fun DataSink.ignoringEos(ignore: () -> Boolean): DataSink {
    return EosIgnoringDataSink(this, ignore)
}
