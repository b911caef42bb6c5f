/*
 * Declares one callback that receives a Window to record keyboard status.
 */
package com.galnero.ui.view.keyboardswitch;

import android.view.Window;

/**
 * 功能: 校正键盘状态的接口
 */
public interface IFSPanelConflictLayout {

    void recordKeyboardStatus(final Window window);
}
