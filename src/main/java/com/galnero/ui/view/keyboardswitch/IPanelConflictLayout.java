package com.galnero.ui.view.keyboardswitch;

/**
 * Contract for a content panel that is shown or hidden alongside the soft keyboard.
 */
public interface IPanelConflictLayout {
    /**
     * 显示内容布局
     */
    void handleShow();

    /**
     * 隐藏内容布局
     */
    void handleHide();

    /**
     * 是否是可见状态
     *
     * @return true可见状态，反之亦然
     */
    boolean isVisible();

    /**
     * 是否应该忽略推荐高度
     *
     * @param ignore 传true，则忽略推荐高度
     */
    void setIgnoreRecommendHeight(boolean ignore);

    boolean isKeyboardShowing();
}
