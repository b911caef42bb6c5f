package com.galnero.ui.base;

/**
 * Marker for the screens an MVP presenter drives.
 */
public interface BaseView {
}
