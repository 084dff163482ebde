package com.renvivex.downloader.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {
    private final HttpURLConnection connection;

    HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    /**
     * -1 when the server sends no length.
     */
    public long getContentLength() {
        return connection.getContentLengthLong();
    }
}
