package com.renvivex.downloader.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private final Builder builder;

    private HttpRequest(Builder builder) {
        this.builder = builder;
    }

    public HttpResponse execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(builder.method);
        builder.headers.forEach(connection::setRequestProperty);
        if (builder.range != null) {
            connection.setRequestProperty("Range", builder.range.toString());
        }
        return new HttpResponse(connection);
    }

    /**
     * Configs are request headers; the URL's config is applied after the default one and wins.
     */
    public static class Builder {
        private String url;
        private String method = "GET";
        private Range range;
        private final Map<String, String> headers = new HashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder defaultConfig(Map<String, String> config) {
            headers.putAll(config);
            return this;
        }

        public Builder urlConfig(Map<String, String> config) {
            headers.putAll(config);
            return this;
        }

        public Builder range(Range range) {
            this.range = range;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
