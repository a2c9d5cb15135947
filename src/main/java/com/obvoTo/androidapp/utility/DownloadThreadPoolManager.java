package com.obvoTo.androidapp.utility;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** One shared pool for background downloads (small renditions, auto-saved originals). */
public class DownloadThreadPoolManager {

    private static final int THREADS = 3;
    private static DownloadThreadPoolManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);

    private DownloadThreadPoolManager() {
    }

    public static synchronized DownloadThreadPoolManager getsInstance() {
        if (instance == null) {
            instance = new DownloadThreadPoolManager();
        }
        return instance;
    }

    /** Queues the job; the Future tells when it is done. */
    public Future<?> addCallable(Callable<?> callable) {
        return executor.submit(callable);
    }
}
