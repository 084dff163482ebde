package com.renvivex.swstclient.module.base.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.AppHolder;

/**
 * Copies shared content (a content or file uri) into the app's files, for serving it to the
 * receiver. The copies run on the calling thread.
 */
public class FileDownloader {

    public interface FileCallback {
        void onProgress(long current);

        void onSuccess(String name);

        void onCancel();

        void onError(Throwable e);
    }

    /**
     * Reports the bytes copied so far to the callback, if any; an interrupt of the calling thread
     * cancels the copy. Returns whether the whole content was copied.
     */
    public static boolean copy(Uri uri, String path, FileCallback callback) {
        try (InputStream in = open(uri); OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[64 * 1024];
            long total = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                if (Thread.currentThread().isInterrupted()) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return false;
                }
                out.write(buf, 0, n);
                total += n;
                if (callback != null) {
                    callback.onProgress(total);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return false;
        }
        if (callback != null) {
            callback.onSuccess(new File(path).getName());
        }
        return true;
    }

    public static boolean copyToFile(Uri uri, String path) {
        return copy(uri, path, null);
    }

    private static InputStream open(Uri uri) throws IOException {
        InputStream in = AppHolder.getInstance().getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /**
     * MD5 of the file's content, as 32 lower-case hex digits.
     */
    public static String computeHash(File file) throws IOException {
        try (DigestInputStream in = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("MD5"))) {
            byte[] buf = new byte[64 * 1024];
            while (in.read(buf) != -1) {
                // the digest reads along
            }
            return HashUtils.bytesToString(in.getMessageDigest().digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void delete(String path) throws IOException {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }
}
