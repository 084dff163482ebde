/*
 * Downloads one resource into a local file as a resumable ranged HTTP transfer, run on a worker
 * thread as a Runnable. run resolves the URL, takes the total size from the server, runs the
 * storage, completion and size checks, presizes the file, then requests data from the current
 * offset and writes the stream at that offset. Progress and state live in the shared DownloadInfo,
 * which the loop updates after each chunk, while cancel sets a volatile flag that the loop polls.
 * Every path through run ends in the finally block with onComplete or onCancel, after any onError
 * or onDownloaded.
 */
package app.download;

import android.util.Log;

import com.renvivex.downloader.connection.HttpRequest;
import com.renvivex.downloader.connection.Range;
import com.renvivex.downloader.connection.ResolveRequest;
import com.renvivex.downloader.connection.UrlResolver;
import com.renvivex.downloader.utils.StorageUtils;

import com.renvivex.downloader.errors.AccessError;
import com.renvivex.downloader.errors.DownloadError;
import com.renvivex.downloader.errors.FilePermissionError;
import com.renvivex.downloader.errors.InvalidResourceError;
import com.renvivex.downloader.errors.IoError;
import com.renvivex.downloader.errors.NoSpaceError;
import com.renvivex.downloader.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadTask implements Runnable {
    private static final String TAG = "DownloaderTask";
    private DownloadInfo info;
    private DownloadListener listener;

    /**
     * Callbacks are invoked on the thread that executes run, not on the caller of cancel.
     */
    public interface DownloadListener {
        void onError(DownloadInfo info, DownloadError error);
        void onProgress(DownloadInfo info);
        void onComplete(DownloadInfo info);
        void onCancel(DownloadInfo info);
        void onStart(DownloadInfo info);
        void onDownloaded(DownloadInfo info);
    }
    /**
     * Each read pulls at most 4096 bytes, and progress is measured in these chunks.
     */
    private static final int BUFFER_SIZE = 1024*4;
    /**
     * Volatile so that a cancel call from another thread is seen by the read loop on its next
     * pass.
     */
    private volatile boolean cancelled;

    public DownloadTask(DownloadInfo info, DownloadListener listener) {
        this.info = info;
        this.listener = listener;
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean equals(Object obj) {
        // Tasks compare only by the info key, so two tasks for the same key are equal whatever
        // their listener or progress; hashCode uses the same key.
        return obj instanceof DownloadTask && ((DownloadTask) obj).info.getKey().equals(info.getKey());
    }

    @Override
    public int hashCode() {
        return info.getKey().hashCode();
    }

    @Override
    public void run() {
        // Both are declared outside the try so the finally block can close whichever one was
        // opened.
        InputStream inStream = null;
        RandomAccessFile saveFile = null;
        try {
            Log.d(TAG, "startDownload:" + info.getUrl());

            //先把真正的url拿去
            final String realUrl = UrlResolver.resolve(
                    new ResolveRequest.Builder().
                            url(info.getUrl()).build(),
                    null);

            // 获取资源大小，并设置当前状态
            applyRemoteSize(realUrl);
            // The read loop keeps going only while the state stays 102, so it must be set before
            // the loop starts.
            info.setState(102);
            listener.onStart(info);

            // 获取存储空间大小
            if(checkStorageSpace()) {
                Log.e(TAG, "checkDownload state error");
                return;
            }

            // 判断本地数据是否已经下载
            if(checkAlreadyDownloaded()) {
                Log.e(TAG, "checkDownload state error");
                return;
            }

            // 无效文件
            if(checkFileSize()) {
                Log.e(TAG, "checkDownload state error");
                return;
            }

            //下载文件
            File file = new File(info.getFilePath());
            // The first "rw" open only sizes the file to the total, growing or truncating it, and
            // is closed again before the network request.
            saveFile = new RandomAccessFile(file, "rw");
            if (saveFile.length() != info.getTotalSize()) {
                saveFile.setLength(info.getTotalSize());
            }
            saveFile.close();
            // 获取Connection
            final com.renvivex.downloader.connection.HttpResponse connection = openRangeConnection(realUrl, info.getCurrentSize(), info.getTotalSize());

            // 判断响应码
            if(checkResponseCode(connection.getResponseCode())) {
                Log.e(TAG, "checkResponseCode error(responseCode):" + connection.getResponseCode());
                return;
            }

            // 获取该range下返回的输入流
            inStream = connection.getInputStream();
            final byte[] buffer = new byte[BUFFER_SIZE];
            int len;

            // Reopened in "rwd" mode so each write reaches the storage device synchronously, and
            // seeking to the current size puts resumed bytes after those already stored.
            saveFile = new RandomAccessFile(info.getFilePath(), "rwd");
            saveFile.seek(info.getCurrentSize());
            // Progress fires about once per 1 percent: for a total of 1,000,000 the step is
            // 10,000, so onProgress fires once current passes 10,000, then 20,000 and so on; under
            // 100 bytes the step is 0 and each chunk reports.
            long range = info.getTotalSize() / 100;
            long oldCurrent = 0;
            while (((len = inStream.read(buffer, 0, BUFFER_SIZE)) != -1)) {
                // The check comes after a read, so the chunk just read is dropped on stop and the
                // current size counts only written bytes.
                if (info.getState() != 102|| cancelled) {// 非下载中停止下载，或者用户主动取消下载
                    break;
                }
                saveFile.write(buffer, 0, len);
                long current = len + info.getCurrentSize();
                info.setCurrentSize(current);

                if (current - oldCurrent > range) {
                    listener.onProgress(info);
                    oldCurrent = current;
                }
            }

            // This fires onDownloaded only if the loop reached the full size. After an early stop
            // it does nothing; a stream that ends before the full size is an IO error.
            if (!checkAlreadyDownloaded() && len == -1) {
                throw new IOException("stream ended at " + info.getCurrentSize() + " of " + info.getTotalSize());
            }

        } catch (IOException | IllegalAccessException e) {
            Log.e(TAG, "Download file exception", e);

            // A cancelled task reports no error; otherwise the error is reported after a
            // one-second pause.
            if (!cancelled) {
                try {
                    Thread.sleep(1000);
                } catch (final InterruptedException e1) {
                    // Restores the interrupt flag for the thread's owner, and the error is still
                    // reported below.
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "InterruptedException", e);
                }

                notifyError(e);
            }
        } finally {
            // After an early return this closes the already-closed first handle again, which
            // RandomAccessFile allows.
            closeQuietly(saveFile, inStream);

            // Runs after success, errors and early returns alike; a cancelled task reports onCancel instead.
            if (!cancelled) {
                listener.onComplete(info);
            } else {
                listener.onCancel(info);
            }
        }
    }

    /**
     * Returns true and ends the download when every byte is stored, sending a final onProgress,
     * setting state 101 and then onDownloaded; a total of 0 with nothing stored also counts as
     * done.
     */
    private boolean checkAlreadyDownloaded() {
        if (info.getCurrentSize() == info.getTotalSize()) {
            Log.e(TAG, "checkDownloaded isDownloaded");
            listener.onProgress(info);
            info.setState(101);
            listener.onDownloaded(info);
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取资源大小
     */
    private void applyRemoteSize(String url) throws IOException {
        // Overwrites the stored total on every run, so a resumed task uses the size the server
        // reports now.
        long contentLength = fetchContentLength(url);
        info.setTotalSize(contentLength);
    }

    /**
     * 校验磁盘空间
     */
    private boolean checkStorageSpace() {
        long availableSize = StorageUtils.getAvailableSize();
        if (availableSize < info.getTotalSize()) {
            Log.e(TAG, "checkStorageSize: NoSpaceError, storage availableSize"+availableSize);
            listener.onError(info,new NoSpaceError());
            return true;
        } else {
            return false;
        }
    }

    //非法文件，直接返回
    private boolean checkFileSize() {
        // A size of zero or less is reported as InvalidResourceError.
        if (info.getTotalSize() > 0) {
            return false;
        } else {
            Log.e(TAG, "checkFileSize error download file size is 0");
            listener.onError(info,new InvalidResourceError());
            return true;
        }
    }

    /**
     * 文件是否可写
     */
    private boolean checkFileWritable(File file) {
        if (file.canWrite() && file.canRead()) {
            return false;
        } else {
            listener.onError(info,new FilePermissionError());
            return true;
        }
    }

    /**
     * 检查HTTP响应码
     */
    private boolean checkResponseCode(int responseCode) {
        // Only 200 and 206 let the download go on; any other code reports InvalidResourceError and
        // run returns.
        if (!(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL)) {
            listener.onError(info,new InvalidResourceError());
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭IO流
     */
    private void closeQuietly(RandomAccessFile saveFile, InputStream is) {
        // Each close has its own try, so a failure closing the file still lets the stream be
        // closed.
        if (saveFile != null) {
            try {
                saveFile.close();
            } catch (IOException e) {
                Log.e(TAG, "close saveFile IOException", e);
            }
        }

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "close inStream IOException", e);
            }
        }
    }

    private long fetchContentLength(String url) throws IOException {

        // The size is the content length of a full GET response to the resolved URL; its body is
        // not read, only closed.
        final com.renvivex.downloader.connection.HttpResponse response = new HttpRequest.Builder()
                .url(url)
                .defaultConfig(com.renvivex.downloader.utils.ConnectionUtils.getDefaultConfig())
                .method("GET")
                .urlConfig(com.renvivex.downloader.utils.ConnectionUtils.getConfigForUrl(url))
                .build()
                .execute();
        long contentLength = response.getContentLength();
        try {
            response.getInputStream().close();
        } catch (IOException e) {
            // An error answer has no body stream here; the range request checks its code.
        }
        return contentLength;
    }

    /**
     * Builds the same GET as fetchContentLength, adding a Range built from the start offset and
     * the total size.
     */
    private com.renvivex.downloader.connection.HttpResponse openRangeConnection(String urlStr, long start, long len) throws IOException {
        return new HttpRequest.Builder()
                .url(urlStr)
                .defaultConfig(com.renvivex.downloader.utils.ConnectionUtils.getDefaultConfig())
                .method("GET")
                .urlConfig(com.renvivex.downloader.utils.ConnectionUtils.getConfigForUrl(urlStr))
                .range(new Range(start,len))
                .build()
                .execute();
    }

    /**
     * IOException maps to IoError, and anything else caught in run, which is
     * IllegalAccessException, maps to AccessError.
     */
    private void notifyError(Exception e) {
        if (e instanceof IOException) {
            listener.onError(info,new IoError());
        } else {
            listener.onError(info,new AccessError());
        }
    }
}
