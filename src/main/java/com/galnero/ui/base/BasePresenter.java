package com.galnero.ui.base;

/**
 * Holds the view a presenter drives. mView is null before attachView and after detachView, so
 * callbacks that arrive late must check it.
 */
public abstract class BasePresenter<V extends BaseView> {

    protected V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }
}
