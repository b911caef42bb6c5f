/*
 * Bottom-anchored dialog holding a text list. Items and the click listener are kept in fields
 * until onCreate builds the ListView, then pushed into it, and after that each setter also updates
 * the list directly.
 */
package com.galnero.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnero.R;

/**
 * A list of text items at the bottom of the screen. setItem and setOnItemClickListener may be
 * called before or after show(); the listener does not dismiss the dialog.
 */
public class BottomItemSelectDialog extends NoDefaultPaddingDialog {

    private ListView listView;
    /**
     * Starts as an empty array so that the setItem call in onCreate always has an array to give
     * the adapter.
     */
    private String[] items = new String[0];
    private AdapterView.OnItemClickListener onItemClickListener;

    public BottomItemSelectDialog(Context context) {
        super(context, R.style.setAvatarStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(getContext());
        setContentView(listView);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        // Applies a listener that was set before the dialog was first shown.
        listView.setOnItemClickListener(onItemClickListener);
        setItem(items);
    }

    public void setItem(String[] items) {
        this.items = items;
        // Before onCreate there is no ListView yet. The items are only stored here and get an
        // adapter in onCreate.
        if (listView != null) {
            listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_bottom_item_select, items));
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (listView != null) {
            listView.setOnItemClickListener(onItemClickListener);
        }
    }
}
