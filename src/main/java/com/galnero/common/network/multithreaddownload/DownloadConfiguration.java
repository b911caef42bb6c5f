package com.galnero.common.network.multithreaddownload;

/**
 * Thread counts for DownloadManager: threadNum threads are kept, up to maxThreadNum in all.
 */
public class DownloadConfiguration {

    int threadNum = 1;
    int maxThreadNum = 1;

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }

    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }
}
