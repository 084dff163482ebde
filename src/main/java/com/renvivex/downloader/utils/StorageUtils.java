package com.renvivex.downloader.utils;

import com.renvivex.downloader.Downloader;

public class StorageUtils {

    /**
     * Free bytes on the storage that holds the app's files.
     */
    public static long getAvailableSize() {
        return Downloader.getInstance().getContext().getFilesDir().getUsableSpace();
    }
}
