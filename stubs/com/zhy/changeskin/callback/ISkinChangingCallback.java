/*
 * Stand-in for ChangeSkin's com.zhy.changeskin.callback.ISkinChangingCallback (used as a type only;
 * the app passes null).
 */
package com.zhy.changeskin.callback;

public interface ISkinChangingCallback {
}
