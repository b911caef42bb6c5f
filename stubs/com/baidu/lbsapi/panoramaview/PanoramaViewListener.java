// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.panoramaview.PanoramaViewListener.
package com.baidu.lbsapi.panoramaview;

/**
 * Callbacks for panorama loading, descriptions, messages and marker clicks.
 */
public interface PanoramaViewListener {
    void onDescriptionLoadEnd(String json);

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onMessage(String msgName, int msgType);

    void onCustomMarkerClick(String key);
}
