/*
 * Wraps another click listener so that each click first saves a business event tagged with
 * eventTag, then passes the click on. A null delegate throws only after the event has been saved.
 */
package com.galnero.widget;

import android.view.View;

import com.galnero.entity.BusinessEventInfo;
import com.galnero.methods.BusinessEventHelper;

public class OnEventClickListener implements View.OnClickListener {

    String eventTag;
    View.OnClickListener onClickListener;

    public OnEventClickListener(String eventTag, View.OnClickListener onClickListener) {
        this.eventTag = eventTag;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        before();
        onClickListener.onClick(v);
    }

    public void before() {
        // The second argument is always 0 here.
        BusinessEventInfo eventInfo = new BusinessEventInfo(eventTag, 0);
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }
}
