/*
 * Stand-in for AndFix's com.alipay.euler.andfix.patch.PatchManager (plain). The native hot-patch
 * engine is not there: no patch is loaded, added or applied.
 */
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.IOException;

public class PatchManager {

    public PatchManager(Context context) {
    }

    public void init(String appVersion) {
    }

    public void loadPatch() {
    }

    public void addPatch(String path) throws IOException {
    }

    public void removeAllPatch() {
    }
}
