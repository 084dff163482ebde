package com.renvivex.downloader.connection;

public class ResolveRequest {
    final String url;

    private ResolveRequest(String url) {
        this.url = url;
    }

    public static class Builder {
        private String url;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public ResolveRequest build() {
            return new ResolveRequest(url);
        }
    }
}
