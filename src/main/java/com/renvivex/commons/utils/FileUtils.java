package com.renvivex.commons.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * Copies src to dst; an existing dst is replaced only when overwrite is set. False when nothing
     * was copied.
     */
    public static boolean copyfile(File src, File dst, boolean overwrite) {
        if (!src.isFile() || (dst.exists() && !overwrite)) {
            return false;
        }
        try {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
