package com.renvivex.log.loglib;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's logger: every line goes to android.util.Log and, once {@link #init} has named the log
 * folder, to a daily file there; files older than the kept days are removed at init.
 * {@link #getLogZipPath()} packs the folder for log feedback.
 */
public final class Logger {
    private static final String LOG_DIR = "logs";
    private static File logDir;
    private static boolean debugEnabled = true;

    private Logger() {
    }

    public static synchronized void init(Context context, boolean debug, int keepDays) {
        debugEnabled = debug;
        logDir = new File(context.getFilesDir(), LOG_DIR);
        if (!logDir.exists() && !logDir.mkdirs()) {
            logDir = null;
            return;
        }
        long oldest = System.currentTimeMillis() - keepDays * 24L * 3600_000L;
        File[] files = logDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.lastModified() < oldest) {
                    f.delete();
                }
            }
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
            write("D", tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        error(tag, msg + "\n" + stackTrace(e));
    }

    public static void errorThrowable(String tag, Throwable e) {
        error(tag, stackTrace(e));
    }

    /**
     * Zips the log folder and returns the zip's path, or "" when no log folder was set up.
     */
    public static synchronized String getLogZipPath() {
        if (logDir == null) {
            return "";
        }
        File zip = new File(logDir.getParentFile(), "log.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            File[] files = logDir.listFiles();
            byte[] buf = new byte[8192];
            for (File f : files == null ? new File[0] : files) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Log.e("Logger", "getLogZipPath " + e);
            return "";
        }
        return zip.getAbsolutePath();
    }

    private static String stackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try (FileWriter w = new FileWriter(new File(logDir, day + ".log"), true)) {
            w.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": "
                    + msg + "\n");
        } catch (IOException ignored) {
            // The line still went to android.util.Log.
        }
    }
}
