package com.renvivex.downloader.errors;

public class FilePermissionError extends DownloadError {
    public FilePermissionError() {
        super("the target file cannot be read or written");
    }
}
