package com.renvivex.downloader.errors;

public class IoError extends DownloadError {
    public IoError() {
        super("I/O failure while downloading");
    }
}
