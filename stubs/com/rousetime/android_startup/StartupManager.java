// Stand-in for android-startup's StartupManager: runs the added startups in dependency order, each on the main
// thread or a background thread as it asks; await() returns once all have finished.
package com.rousetime.android_startup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.rousetime.android_startup.model.LoggerLevel;
import com.rousetime.android_startup.model.StartupConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StartupManager {
    private static final String TAG = "StartupManager";
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "startup");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final List<Startup<?>> startups;
    private final boolean debug;
    private final Map<Startup<?>, AtomicInteger> pending = new HashMap<>();
    private final Map<Startup<?>, List<Startup<?>>> children = new HashMap<>();
    private final LinkedBlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CountDownLatch done;
    private volatile Throwable failure;

    private StartupManager(Context context, List<Startup<?>> startups, StartupConfig config) {
        this.context = context;
        this.startups = startups;
        this.debug = config != null && config.getLoggerLevel() == LoggerLevel.DEBUG;
        // The latch counts every startup, so await waits for all of them and waitOnMainThread is
        // never read, unlike the library, where that method decides whether the main thread waits
        // for a startup.
        this.done = new CountDownLatch(startups.size());
    }

    public StartupManager start() {
        Map<Class<?>, Startup<?>> byClass = new HashMap<>();
        for (Startup<?> s : startups) {
            byClass.put(s.getClass(), s);
            children.put(s, new ArrayList<>());
        }
        for (Startup<?> s : startups) {
            List<Class<? extends Startup<?>>> deps = s.dependencies();
            pending.put(s, new AtomicInteger(deps == null ? 0 : deps.size()));
            if (deps == null) continue;
            for (Class<? extends Startup<?>> c : deps) {
                Startup<?> parent = byClass.get(c);
                if (parent == null) throw new IllegalStateException(s.getClass().getName() + " depends on " + c.getName() + ", which was not added");
                children.get(parent).add(s);
            }
        }
        checkAcyclic();
        for (Startup<?> s : startups) {
            if (pending.get(s).get() == 0) dispatch(s);
        }
        return this;
    }

    private void checkAcyclic() {
        Map<Startup<?>, Integer> left = new HashMap<>();
        List<Startup<?>> ready = new ArrayList<>();
        for (Startup<?> s : startups) {
            left.put(s, pending.get(s).get());
            if (left.get(s) == 0) ready.add(s);
        }
        for (int i = 0; i < ready.size(); i++) {
            for (Startup<?> c : children.get(ready.get(i))) {
                if (left.merge(c, -1, Integer::sum) == 0) ready.add(c);
            }
        }
        if (ready.size() < startups.size()) throw new IllegalStateException("circular startup dependencies");
    }

    private void dispatch(Startup<?> s) {
        Runnable task = () -> run(s);
        if (s.callCreateOnMainThread()) {
            mainQueue.add(task);
            mainHandler.post(() -> {
                Runnable r = mainQueue.poll();
                if (r != null) r.run();
            });
        } else {
            POOL.execute(task);
        }
    }

    private void run(Startup<?> s) {
        if (failure != null) return;
        long begin = SystemClock.elapsedRealtime();
        try {
            Object result = s.create(context);
            if (debug) {
                Log.d(TAG, s.getClass().getSimpleName() + " -> " + result + " in " + (SystemClock.elapsedRealtime() - begin)
                        + "ms on " + Thread.currentThread().getName());
            }
        } catch (Throwable t) {
            Log.e(TAG, s.getClass().getName() + " failed", t);
            failure = t;
            while (done.getCount() > 0) done.countDown();
            return;
        }
        done.countDown();
        for (Startup<?> c : children.get(s)) {
            if (pending.get(c).decrementAndGet() == 0) dispatch(c);
        }
    }

    public void await() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                while (done.getCount() > 0) {
                    Runnable r = mainQueue.poll(10, TimeUnit.MILLISECONDS);
                    if (r != null) r.run();
                }
            } else {
                done.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure != null) throw new RuntimeException("startup failed", failure);
    }

    public static class Builder {
        private final List<Startup<?>> startups = new ArrayList<>();
        private StartupConfig config;

        public Builder setConfig(StartupConfig config) {
            this.config = config;
            return this;
        }

        public Builder addStartup(Startup<?> startup) {
            startups.add(startup);
            return this;
        }

        public StartupManager build(Context context) {
            return new StartupManager(context, startups, config);
        }
    }
}
