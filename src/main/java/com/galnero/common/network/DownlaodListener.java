package com.galnero.common.network;

import java.io.File;

/**
 * Progress of one download; total and current are byte counts.
 */
public interface DownlaodListener {

    void onStart();

    void onLoading(long total, long current, boolean isUploading);

    void onSuccess(File file);

    void onFailure(String msg);
}
