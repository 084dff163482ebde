package com.renvivex.downloader.errors;

/**
 * Why a download failed; handed to DownloadListener.onError.
 */
public class DownloadError extends Exception {
    public DownloadError(String message) {
        super(message);
    }
}
