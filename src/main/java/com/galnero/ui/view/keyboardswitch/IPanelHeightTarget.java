package com.galnero.ui.view.keyboardswitch;

/**
 * 功能: 应用于刷新PanelView的外部view状态
 */
public interface IPanelHeightTarget {
	
	/**
	 * 刷新高度状态
	 * @param height
	 */
	void refreshHeight(int height);
	/**
	 * 获取 当前状态下的高度
	 * @return
	 */
	int getHeight();

	/**
	 * 对于键盘弹起后的回调
	 * @param isShowing: 是否在显示状态
	 */
	void onKeyboardShowing(final boolean isShowing);

}
