package com.galnero.common.network;

import java.io.File;

/**
 * Common shape of the HTTP clients: one send for GET or POST, and a download to a target file.
 */
public interface BaseHttp {

    enum HttpMethod {
        GET, POST
    }

    void send(HttpMethod method, String url, RequestParams params, ResultListener listener);

    void download(String url, String target, boolean autoResume, DownlaodListener downlaodListener);

    /**
     * Same as the path form, with the file's absolute path as the target.
     */
    default void download(String url, File target, boolean autoResume, DownlaodListener downlaodListener) {
        download(url, target.getAbsolutePath(), autoResume, downlaodListener);
    }
}
