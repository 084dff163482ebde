package com.renvivex.swstclient.module.base.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the app's file caches small: a cache folder holds at most a given number of files, the
 * least recently used going first.
 */
public class ImageCacheUtils {
    public static final int DEFAULT_STRATEGY = 20;
    private static final ImageCacheUtils INSTANCE = new ImageCacheUtils();

    public static ImageCacheUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Marks keep as just used and deletes the oldest other files beyond maxFiles, keep counted.
     */
    public synchronized void trimCache(File dir, int maxFiles, File keep) {
        // A file still to be written needs a free place.
        int limit = keep.exists() && keep.setLastModified(System.currentTimeMillis()) ? maxFiles : maxFiles - 1;
        File[] files = dir.listFiles(File::isFile);
        if (files == null || files.length <= limit) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        int excess = files.length - limit;
        for (File f : files) {
            if (excess == 0) {
                break;
            }
            if (!f.equals(keep) && f.delete()) {
                excess--;
            }
        }
    }
}
