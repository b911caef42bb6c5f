package com.galnero.ui.view.wheelview;

/**
 * Told the index of the row that settles in the centre of a LoopView after the user scrolls it.
 */
public interface LoopListener {
    void onItemSelect(int item);
}
