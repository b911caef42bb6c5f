/*
 * Hosts one MyTripFragment in the fl_main_content container under MAIN_CONTENT_TAG so it can be
 * found again, with the title bar hidden. Back press first collapses the fragment's month calendar
 * to the week calendar and only leaves the screen when no month view is visible. It listens on
 * EventBus for login and date-selection events and stores them in fields, and its network
 * callbacks do nothing.
 */
package com.galnero.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.galnero.R;
import com.galnero.event.LoginEvent;
import com.galnero.event.SelectDateEvent;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.fragment.MyTripFragment;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Tag(getTagName = "MyTripActivity")
public class MyTripActivity extends SecondaryActivity {

    private static final String MAIN_CONTENT_TAG = "main_content_tag"; // main_content Tag

    private boolean isNeedUpdate;
    private boolean isSelectDate;
    private String selectDate;
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goneTitleLayout();
        setContentView(R.layout.activity_my_journey);
        initFragment();
        // Paired with unregister in onDestroy so events stop once the activity is gone.
        EventBus.getDefault().register(this);
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Registered under the tag that getMainContentFragment looks up, so both must use the same
        // constant.
        fragmentTransaction.replace(R.id.fl_main_content, new MyTripFragment(), MAIN_CONTENT_TAG);
        fragmentTransaction.commit();
    }

    public MyTripFragment getMainContentFragment() {
        return (MyTripFragment) getSupportFragmentManager().findFragmentByTag(MAIN_CONTENT_TAG);
    }

    @Override
    public void onBackPressed() {
        // While the month calendar is visible, back switches to the week calendar with a null
        // argument instead of closing the activity.
        if (getMainContentFragment().getMonthFragment() != null && getMainContentFragment().getMonthFragment().isVisible()) {
            getMainContentFragment().switchToWeekCalendar(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
    }

    @Override
    public void onRetryClick() {
    }

    public void onEvent(LoginEvent baseEvent) {
        isNeedUpdate = true;
    }

    /**
     * Keeps the event's date string and flags that a date was chosen.
     */
    public void onEvent(SelectDateEvent selectDateEvent) {
        isSelectDate = true;
        selectDate = selectDateEvent.date;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void selectDate() {
        if (!TextUtils.isEmpty(selectDate)) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(selectDate);
                if (date == null) {
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
            getMainContentFragment().getWeekFragment().setSelectDate(date);
        }
    }
}
