package com.renvivex.downloader.errors;

public class AccessError extends DownloadError {
    public AccessError() {
        super("access to the resource was denied");
    }
}
