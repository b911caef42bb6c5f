// Stand-in for the AMap 3D map SDK's com.amap.api.maps.offlinemap.OfflineMapManager. Plain: no
// offline map has been downloaded and the listener is never called.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import java.util.ArrayList;

public final class OfflineMapManager {
    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return new ArrayList<OfflineMapCity>();
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }
}
