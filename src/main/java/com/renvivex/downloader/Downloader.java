package com.renvivex.downloader;

import android.app.Application;
import android.content.Context;

import com.renvivex.downloader.model.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.DownloadTask;

/**
 * Runs DownloadTasks on a small pool, one at a time per info key. Listener calls arrive on the pool's threads.
 */
public class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Map<Object, DownloadTask> tasks = new ConcurrentHashMap<>();
    private Context context;

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns false when a download with the same key is already running.
     */
    public boolean download(DownloadInfo info, DownloadTask.DownloadListener listener) {
        DownloadTask task = new DownloadTask(info, listener);
        if (tasks.putIfAbsent(info.getKey(), task) != null) {
            return false;
        }
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                tasks.remove(info.getKey(), task);
            }
        });
        return true;
    }

    public void cancel(Object key) {
        DownloadTask task = tasks.get(key);
        if (task != null) {
            task.cancel();
        }
    }
}
