package com.renvivex.downloader.connection;

/**
 * The bytes from start (inclusive) to end (exclusive) of a resource.
 */
public class Range {
    private final long start;
    private final long end;

    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * The value of the Range header; HTTP ranges end inclusively.
     */
    @Override
    public String toString() {
        return "bytes=" + start + "-" + (end - 1);
    }
}
