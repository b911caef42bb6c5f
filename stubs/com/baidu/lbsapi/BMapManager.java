// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.BMapManager: plain, init succeeds and the
// listener is never called.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        return true;
    }
}
