package com.otaliastudios.transcoder.internal.utils

import com.otaliastudios.transcoder.source.DataSource

/**
 * Reports the source drained as soon as [force] says so.
 */
internal class EosForcingDataSource(
    private val source: DataSource,
    private val force: () -> Boolean
) : DataSource by source {
    override fun isDrained() = force() || source.isDrained
}
