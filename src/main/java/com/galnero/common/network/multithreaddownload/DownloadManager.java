/*
 * A lazily created singleton holds the context, the configuration and a thread pool that init
 * builds from that configuration.
 */
package com.galnero.common.network.multithreaddownload;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the download configuration and a thread pool sized by it; init is called once, from the
 * application.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private Context context;
    private DownloadConfiguration configuration;
    private ExecutorService executorService;

    private DownloadManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void init(Context context, DownloadConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
        // Uses threadNum core threads and a maxThreadNum ceiling. Because the queue is unbounded,
        // tasks wait in the queue while the core threads are busy, rather than starting extra
        // threads.
        executorService = new ThreadPoolExecutor(configuration.threadNum, configuration.maxThreadNum,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
