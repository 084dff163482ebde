package com.renvivex.downloader.errors;

public class InvalidResourceError extends DownloadError {
    public InvalidResourceError() {
        super("the resource is empty or was refused by the server");
    }
}
