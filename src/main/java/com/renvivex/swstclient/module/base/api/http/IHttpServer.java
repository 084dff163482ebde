/*
 * Declares the calls for a file server: binding one play object by path and name, or by object,
 * querying what is bound and the port, starting and stopping, and a percent progress callback.
 */
package com.renvivex.swstclient.module.base.api.http;

import java.io.IOException;

/**
 * A local HTTP server that hands one bound file (by path, or by the object's content uri) to the
 * receiver.
 */
public interface IHttpServer {
    /**
     * fileType takes the values of MediaInfo.getType.
     */
    void bindPlayObject(String filePath, String fileName, int fileType);

    /**
     * Binds the object without a path. The getters then report only what this call bound.
     */
    void bindPlayObjectWithoutPath(Object playObj, int fileType);

    void bindPlayObject(Object playObj, int fileType);

    String getBindFileName();

    String getBindFilePath();

    int getBindFileType();

    int getListeningPort();

    boolean isAlive();

    void setProgressListener(IHttpServerProgressListener listener);

    /**
     * Start failures come out as IOException.
     */
    void start() throws IOException;

    void stopServer();

    interface IHttpServerProgressListener {
        void onProgress(int percent);
    }
}
