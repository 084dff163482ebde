/*
 * Serves bound local media to HTTP clients on a free local port using AndroidAsync. Callers first
 * bind one or more play objects, each recorded in fileInfoList with a path, name, type and
 * optional content URI, then call start. start picks the path route or the URI route by whether
 * the first binding has an empty path. The path route streams the file whose path equals the
 * decoded request path through InternalFileInputStream, which reports read percentages to the
 * progress listener, while the URI route streams bound entries through the ContentResolver.
 * stopServer, which the error callback also calls, clears all bindings, so objects must be bound
 * again before the next start.
 */
package com.renvivex.swstclient.http

import android.text.TextUtils
import app.AppHolder
import com.koushikdutta.async.http.server.AsyncHttpServer
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.model.HttpFileInfo
import com.renvivex.swstclient.module.av.model.AudioInfo
import com.renvivex.swstclient.module.av.model.VideoInfo
import com.renvivex.swstclient.module.base.api.http.IHttpServer
import com.renvivex.swstclient.module.network.util.SocketUtil
import com.renvivex.swstclient.module.photo.model.Photo
import java.io.File
import java.io.FileInputStream
import java.net.URLDecoder

internal class AndroidAsyncHttpServer : IHttpServer {

    companion object {
        private const val TAG = "AndroidAsyncHttpServer"
        private const val VIDEO_TYPE_PREFIX = "video/"
        private const val AUDIO_TYPE_PREFIX = "audio/"
        private const val DEFAULT_MIME_TYPE = "application/octet-stream"
    }

    /**
     * One server instance is reused across every start and stop cycle.
     */
    private val httpServer = AsyncHttpServer()
    /**
     * Set true only after the GET handler is registered; stopServer checks it, so a second stop
     * returns early.
     */
    private var isAlive = false
    /**
     * Stays 0 until start picks a port; getListeningPort returns it so clients can build the URL.
     */
    private var listeningPort = 0
    private var progressListener: IHttpServer.IHttpServerProgressListener? = null
    /**
     * Bindings in the order they were added; the getters and start's route choice read only the
     * first entry.
     */
    private val fileInfoList = mutableListOf<HttpFileInfo>()

    init {
        // Any server error stops the server, which also drops every binding.
        httpServer.setErrorCallback { e ->
            Logger.log(TAG, "server gor error\n$e")
            stopServer()
        }
    }

    /**
     * Takes the text after the last dot as the subtype, e.g. "clip.mp4" with type 1 gives
     * "video/mp4" and "song.mp3" with type 2 gives "audio/mp3"; any other type gives
     * "application/octet-stream". Without a dot, lastIndexOf returns -1, so the whole string
     * becomes the extension.
     */
    private fun getMimeType(uri: String, fileType: Int): String {
        val extension = uri.substring(uri.lastIndexOf(".") + 1)
        // fileType：1 为视频，2 为音频
        return when (fileType) {
            1 -> { VIDEO_TYPE_PREFIX + extension }
            2 -> { AUDIO_TYPE_PREFIX + extension }
            else -> { DEFAULT_MIME_TYPE }
        }.also {
            Logger.log(TAG, "getMimeType: $it" )
        }
    }

    /**
     * 分享链接有path类型，这样http的server需要实际读取本地文件。
     */
    private fun startWithPath() {
        // The port is found before listen and kept, so callers can read it once start returns.
        listeningPort = SocketUtil.findFreePort()
        Logger.log(TAG, "AndroidAsyncHttpServer start port: $listeningPort")
        httpServer.listen(listeningPort)
        // The pattern matches any path, so every GET request lands here and is filtered against
        // the bindings.
        httpServer.get("[\\s\\S]*") { request, response ->
            Logger.log(TAG, "onRequest: ${request.path} ${request.method}")
            fileInfoList.forEach {
                // The request path arrives URL-encoded, so "/sdcard/My%20Clip.mp4" only matches
                // the stored "/sdcard/My Clip.mp4" after decoding; clients request the file's
                // absolute path.
                if (it.filePath == URLDecoder.decode(request.path, "UTF-8")) {
                    // The MIME type is built from the raw request path, not from the decoded one.
                    response?.setContentType(getMimeType(request.path, it.fileType))
                    val fis =
                        InternalFileInputStream(File(it.filePath), 0, progressListener)
                    // The length sent is available() on the freshly opened stream.
                    response?.sendStream(fis, fis.available().toLong())
                }
            }
        }
        isAlive = true
    }

    /**
     * 分享链接是没有path的类型，通过ContentResolver读取uri对应的内容。
     */
    private fun startWithoutPath() {
        listeningPort = SocketUtil.findFreePort()
        Logger.log(TAG, "AndroidAsyncHttpServer2 start port: $listeningPort")
        httpServer.listen(listeningPort)
        httpServer.get("[\\s\\S]*") { request, response ->
            Logger.log(TAG, "onRequest: ${request.path} ${request.method}")
            // The request path is not compared here, so every entry that has a uri is sent.
            fileInfoList.forEach {
                it.uri?.let { uri ->
                    response?.setContentType(getMimeType(it.fileName, it.fileType))
                    // If openInputStream returns null, nothing is sent for that entry.
                    AppHolder.getInstance().getContext().contentResolver.openInputStream(uri)?.let { stream ->
                        response?.sendStream(stream, stream.available().toLong())
                    }
                }
            }
        }
        isAlive = true
    }

    /**
     * A binding with a null uri, served through the path route.
     */
    override fun bindPlayObject(filePath: String, fileName: String, fileType: Int) {
        fileInfoList.add(HttpFileInfo(filePath, fileName, fileType, null))
    }

    /**
     * Every entry made here has an empty filePath, so if it is bound first, start takes the URI
     * route. An unknown object type gives a null uri, which the URI handler skips.
     */
    override fun bindPlayObjectWithoutPath(playObj: Any, fileType: Int) {
        val playObject =
            when (playObj) {
                is VideoInfo -> {
                    HttpFileInfo(
                        filePath = "",
                        fileName = playObj.displayName,
                        fileType = fileType,
                        uri = playObj.uri
                    )
                }

                is Photo -> {
                    HttpFileInfo(
                        filePath = "",
                        fileName = playObj.name,
                        fileType = fileType,
                        uri = playObj.uri
                    )
                }

                is AudioInfo -> {
                    HttpFileInfo(
                        filePath = "",
                        fileName = playObj.displayName,
                        fileType = fileType,
                        uri = playObj.uri
                    )
                }

                else -> {
                    HttpFileInfo(
                        filePath = "",
                        fileName = "",
                        fileType = fileType,
                        uri = null
                    )
                }
            }
        fileInfoList.add(playObject)
    }

    /**
     * Reads the path and name from the known media types. An unknown type binds an empty path and
     * name, which sends start down the URI route if it is the first binding.
     */
    override fun bindPlayObject(playObj: Any, fileType: Int) {
        val filePath: String
        val fileName: String
        when (playObj) {
            is VideoInfo -> {
                filePath = playObj.path
                fileName = playObj.displayName
            }

            is Photo -> {
                filePath = playObj.path
                fileName = playObj.name
            }

            is AudioInfo -> {
                filePath = playObj.path
                fileName = playObj.displayName
            }

            else -> {
                filePath = ""
                fileName = ""
            }
        }
        bindPlayObject(filePath, fileName, fileType)
    }

    override fun getBindFileName(): String? {
        // Returns null when nothing is bound; only the first binding is reported.
        return fileInfoList.getOrNull(0)?.fileName
    }

    override fun getBindFilePath(): String? {
        return fileInfoList.getOrNull(0)?.filePath
    }

    override fun getBindFileType(): Int {
        // Returns 0 when nothing is bound.
        return fileInfoList.getOrNull(0)?.fileType ?: 0
    }

    override fun getListeningPort(): Int {
        return listeningPort
    }

    override fun isAlive(): Boolean {
        Logger.log(TAG, "isAlive: $isAlive")
        return isAlive
    }

    override fun setProgressListener(listener: IHttpServer.IHttpServerProgressListener) {
        progressListener = listener
    }

    override fun start() {
        // isEmpty is true for both null (nothing bound) and "", and either case selects the URI
        // route.
        if (TextUtils.isEmpty(getBindFilePath())) {
            startWithoutPath()
        } else {
            startWithPath()
        }
    }

    /**
     * Wraps a file stream and counts the bytes read, reporting progress as a whole percentage.
     */
    class InternalFileInputStream(
        file: File,
        start: Long,
        private val progressListener: IHttpServer.IHttpServerProgressListener?
    ) : FileInputStream(file) {

        /**
         * Seeded with start, so the percentage includes that offset.
         */
        private var mCurrentPosition: Long = start
        private val mTotalLength: Long = file.length()

        override fun read(buffer: ByteArray, byteOffset: Int, byteCount: Int): Int {
            val result = super.read(buffer, byteOffset, byteCount)
            // The -1 returned at end of stream is not added, so the position never falls back.
            if (result > 0) mCurrentPosition += result
            // E.g. 2,500 of 10,000 bytes read gives (2500*100)/10000 = 25; multiplying before
            // dividing keeps integer precision.
            val progress =
                ((mCurrentPosition * 100) / mTotalLength).toInt()
            Logger.log(TAG, "read length: $result progress: $progress")
            progressListener?.onProgress(progress)
            return result
        }
    }

    override fun stopServer() {
        Logger.log(TAG, "stopServer===")
        if (!isAlive) return
        httpServer.stop()
        // Removes the GET action by its pattern before a later start registers the handler again.
        httpServer.removeAction("GET", "^[\\s\\S]*")
        isAlive = false
        // The bindings are cleared, so the getters return null or 0 until something is bound
        // again.
        fileInfoList.clear()
    }
}
