// Stand-in for serenegiant libcommon's MessageTask: a Runnable whose run() is a request loop (init, start, requests
// and queued Runnables in order, stop, release), meant to be run on its own thread.
package com.serenegiant.utils;

import java.util.concurrent.LinkedBlockingDeque;

public abstract class MessageTask implements Runnable {
    protected static final int REQUEST_TASK_NON = 0;
    protected static final int REQUEST_TASK_RUN = -1;
    protected static final int REQUEST_TASK_QUIT = -9;

    public static class TaskBreak extends RuntimeException {
    }

    private static final class Request {
        final int request, arg1, arg2;
        final Object obj;

        Request(int request, int arg1, int arg2, Object obj) {
            this.request = request;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.obj = obj;
        }
    }

    private final Object mSync = new Object();
    private final LinkedBlockingDeque<Request> mRequestQueue = new LinkedBlockingDeque<>();
    private Request mInit = new Request(REQUEST_TASK_NON, 0, 0, null);
    private volatile boolean mIsRunning;
    private volatile boolean mFinished;
    private Thread mWorkerThread;

    /** onInit gets these values on the task's thread. */
    protected void init(int arg1, int arg2, Object obj) {
        mInit = new Request(REQUEST_TASK_NON, arg1, arg2, obj);
    }

    protected abstract void onInit(int arg1, int arg2, Object obj);

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void onRelease();

    /** Returns true to end the task. */
    protected abstract boolean onError(Exception e);

    protected abstract Object processRequest(int request, int arg1, int arg2, Object obj) throws TaskBreak;

    @Override
    public void run() {
        synchronized (mSync) {
            if (mFinished) return;
            mIsRunning = true;
            mWorkerThread = Thread.currentThread();
        }
        boolean stopped = false;
        try {
            onInit(mInit.arg1, mInit.arg2, mInit.obj);
        } catch (Exception e) {
            callOnError(e);
            stopped = true;
        }
        if (!stopped) {
            try {
                onStart();
            } catch (Exception e) {
                stopped = callOnError(e);
            }
        }
        while (mIsRunning && !stopped) {
            try {
                Request r = mRequestQueue.take();
                if (r.request == REQUEST_TASK_QUIT) break;
                if (r.request == REQUEST_TASK_RUN) {
                    if (r.obj instanceof Runnable) ((Runnable) r.obj).run();
                } else if (r.request != REQUEST_TASK_NON) {
                    processRequest(r.request, r.arg1, r.arg2, r.obj);
                }
            } catch (TaskBreak | InterruptedException e) {
                break;
            } catch (Exception e) {
                stopped = callOnError(e);
            }
        }
        mIsRunning = false;
        if (!stopped) {
            try {
                onStop();
            } catch (Exception e) {
                callOnError(e);
            }
        }
        try {
            onRelease();
        } catch (Exception e) {
            callOnError(e);
        }
        synchronized (mSync) {
            mWorkerThread = null;
            mFinished = true;
            mSync.notifyAll();
        }
    }

    private boolean callOnError(Exception e) {
        try {
            return onError(e);
        } catch (Exception e2) {
            return true;
        }
    }

    public boolean offer(int request, Object obj) {
        return !mFinished && mRequestQueue.offer(new Request(request, 0, 0, obj));
    }

    public boolean queueEvent(Runnable task) {
        return task != null && offer(REQUEST_TASK_RUN, task);
    }

    public void removeRequest(int request) {
        mRequestQueue.removeIf(r -> r.request == request);
    }

    /** Ends the loop; called from another thread it waits until the task has stopped and released. */
    public void release() {
        synchronized (mSync) {
            mIsRunning = false;
            if (mFinished) return;
            mRequestQueue.clear();
            if (mWorkerThread == null) {
                mFinished = true;
                return;
            }
            mRequestQueue.offerFirst(new Request(REQUEST_TASK_QUIT, 0, 0, null));
            while (!mFinished && mWorkerThread != Thread.currentThread()) {
                try {
                    mSync.wait(300);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
