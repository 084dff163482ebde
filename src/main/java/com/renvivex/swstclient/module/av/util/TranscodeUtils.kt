/*
 * Converts the media at the item's uri into a file at the given output path using the Transcoder
 * library, copying the audio track unchanged. The library's progress, completion, cancellation and
 * failure callbacks are passed on to an optional FileDownloader.FileCallback. With no listener,
 * the job still runs and its outcome is only logged.
 */
package com.renvivex.swstclient.module.av.util

import android.content.Context
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.strategy.PassThroughTrackStrategy
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.module.av.model.MediaInfo
import com.renvivex.swstclient.module.base.util.FileDownloader
import java.util.concurrent.Future

object TranscodeUtils {

    private const val TAG = "TranscodeUtils"

    /**
     * 转码
     */
    @JvmStatic
    fun convertToMp4(
        context: Context,
        mediaInfo: MediaInfo,
        outputPath: String,
        listener: FileDownloader.FileCallback? = null,
    ): Future<Void> {
        // The caller gets the Future of the started job and can keep it to wait on the work or
        // cancel it.
        return Transcoder.into(outputPath)
            .addDataSource(context, mediaInfo.uri)
            .setAudioTrackStrategy(PassThroughTrackStrategy()).setListener(object : TranscoderListener {
                override fun onTranscodeProgress(progress: Double) {
                    // The library's fractional progress is scaled to a percent and truncated, so
                    // 0.456 becomes 45.
                    listener?.onProgress((progress * 100).toLong())
                }

                override fun onTranscodeCompleted(successCode: Int) {
                    Logger.log(TAG, "onTranscodeCompleted: $successCode")
                    // The success callback gets the output path whatever successCode arrives; the
                    // code is only logged.
                    listener?.onSuccess(outputPath)
                }

                override fun onTranscodeCanceled() {
                    Logger.log(TAG, "onTranscodeCanceled")
                    listener?.onCancel()
                }

                override fun onTranscodeFailed(exception: Throwable) {
                    Logger.log(TAG, "onTranscodeFailed: ${exception.message}")
                    // The listener gets the raw Throwable, while the log keeps only its message.
                    listener?.onError(exception)
                }
            }).transcode()
    }

}
