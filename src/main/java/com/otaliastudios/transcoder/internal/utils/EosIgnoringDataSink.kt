package com.otaliastudios.transcoder.internal.utils

import android.media.MediaCodec
import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.sink.DataSink
import java.nio.ByteBuffer

/**
 * While [ignore] says so, end-of-stream flags are taken off the written samples; an empty
 * end-of-stream sample is not written at all.
 */
internal class EosIgnoringDataSink(
    private val sink: DataSink,
    private val ignore: () -> Boolean
) : DataSink by sink {
    override fun writeTrack(type: TrackType, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        val eos = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM
        if (eos == 0 || !ignore()) return sink.writeTrack(type, byteBuffer, bufferInfo)
        if (bufferInfo.size > 0) sink.writeTrack(type, byteBuffer, MediaCodec.BufferInfo().apply {
            set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags xor eos)
        })
    }
}
