package com.renvivex.downloader.errors;

public class NoSpaceError extends DownloadError {
    public NoSpaceError() {
        super("not enough free storage for the download");
    }
}
