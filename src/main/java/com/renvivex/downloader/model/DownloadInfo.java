package com.renvivex.downloader.model;

/**
 * One download: the URL, the target file and its progress. Keyed by the file path; keeping the same
 * info for a later download resumes at currentSize. State 102 = downloading, 101 = downloaded.
 */
public class DownloadInfo {
    private final String url;
    private final String filePath;
    private volatile long totalSize;
    private volatile long currentSize;
    private volatile int state;

    public DownloadInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public Object getKey() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
