package com.galnero;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what the user sees: shown views by their text. */
public final class Views {

    private Views() {
    }

    /** The first shown text view under root whose text contains text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int k = 0; k < g.getChildCount(); k++) {
                TextView found = text(g.getChildAt(k), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown child of a list (a row) holding the text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int k = 0; k < list.getChildCount(); k++) {
            if (text(list.getChildAt(k), text) != null) return list.getChildAt(k);
        }
        return null;
    }

    /** The text of the latest toast (the app's toasts carry their text in a view of their own), or null. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }
}
