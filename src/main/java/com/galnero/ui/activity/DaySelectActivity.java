/*
 * Lets the user pick one travel date on a calendar, then opens the next screen for that date.
 * onCreate reads the intent extras, shows a calendar running from now to one month ahead, attaches
 * a DaySelectAdapter built from the calendar's own months and cells, and fires one schedule
 * request. The static currentType, set by the startThisActivty overloads and restored from the
 * intent, decides whether the area-to-area request or the line-code request is sent. onSuccess
 * turns the reply into a list of AreaLineCalenderInfo, gives it to the adapter and narrows the
 * calendar to the span of returned dates. When the adapter calls doSuccess, the first selected
 * date is used to start the follow-up screen and this one finishes.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AreaLineCalenderInfo;
import com.galnero.entity.CityAreaInfo;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.AreaLineCalenderParser;
import com.galnero.network.parser.LineScheduleListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.DaySelectAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.calendar.month.CalendarPickerView;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

//点或者站点的日程

//空间拼车的日程
@Tag(getTagName = "DaySelectActivity")
public class DaySelectActivity extends SecondaryActivity implements View.OnClickListener,DaySelectAdapter.Listener{
    /**
     * The view's months, weekday format, today, decorators and cells are handed to the adapter in
     * onCreate, so the adapter can only be built after setDate has run.
     */
    CalendarPickerView calendar;
    DaySelectAdapter daySelectAdapter;

    /**
     * Both areas must be non-null for the area request to be sent; they are also forwarded to
     * AreaLineListActivity.
     */
    private CityAreaInfo onArea;
    private CityAreaInfo offArea;
    /**
     * Read from the "type" extra, defaulting to 0, and passed to both the ticket calendar request
     * and AreaLineListActivity.
     */
    int lineType;
    private String lineCode;

    /**
     * Each request carries one of these tokens, and onSuccess switches on it to choose which
     * parser to cast the result to.
     */
    private final int TOKEN_AREA = 100;
    private final int TOKEN_POINT = 101;

    /**
     * Shared by every instance; the static startThisActivty overloads set it and put it in the
     * intent, and onCreate restores it from the intent, so it decides whether requestTicket and
     * doSuccess take the area or the line-code path.
     */
    private static int currentType = DaySelectActivity.TYPE_AREA_TO_AREA;
    public static final int TYPE_AREA_TO_AREA = 4;
    public static final int TYPE_POINT_TO_POINT = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_select);
        setTitleView("日期选择",null);

        String date = getIntent().getStringExtra("date");
        onArea = (CityAreaInfo)getIntent().getSerializableExtra("onArea");
        offArea = (CityAreaInfo)getIntent().getSerializableExtra("offArea");
        lineType = getIntent().getIntExtra("type",0);
        lineCode = getIntent().getStringExtra("lineCode");
        // If the intent has no "currentType" extra, the value already held in the static field is
        // kept.
        currentType = getIntent().getIntExtra("currentType", currentType);
        calendar = (CalendarPickerView)findViewById(R.id.calendar_view);
        // Despite its name, this is one month ahead, so the first calendar range runs from now to
        // one month later.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 1);
        Date firstDate = new Date();
        // Selects a moment 11 ms after now, which falls inside the range that starts at now.
        Date secondDate = new Date(firstDate.getTime()+11);
        setDate(firstDate,nextYear.getTime(),secondDate);

        //创建适配器
        daySelectAdapter  = new DaySelectAdapter(this, calendar.months, calendar.weekdayNameFormat,
                calendar.today, calendar.decorators, calendar.cells);
        calendar.setAdapter(daySelectAdapter);

        // A date passed in replaces whatever the adapter's selection list held, so it starts with
        // exactly one entry.
        if (!TextUtils.isEmpty(date)){
            daySelectAdapter.getSelectedList().clear();
            daySelectAdapter.getSelectedList().add(date);
        }
        daySelectAdapter.setListener(this);
        // The loading layout stays until onSuccess shows the content or onFailure shows the error
        // layout.
        showLoadingLayout();
        requestTicket();
    }

    private void setDate(Date min,Date max,Date seletDate){
        // init sets the range, and the returned initializer then takes single-selection mode and
        // the preselected date.
        calendar.init(min, max).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(seletDate);
    }
    /**
     * In area mode nothing is sent if either area is null. In line mode an empty lineCode shows a
     * toast and returns before any request.
     */
    public void requestTicket(){
        switch (currentType){
            case TYPE_AREA_TO_AREA:
                //（发车站）上车区域@（终点）下车区域
                if (onArea!=null&&offArea!=null){
                    UrlHttpManager.getInstance().getTicketCalendar(this, onArea.cityCode, ""+onArea.areaId, offArea.cityCode, ""+offArea.areaId, lineType, TOKEN_AREA);
                }
                break;
            case TYPE_POINT_TO_POINT:
                if (TextUtils.isEmpty(lineCode)){
                    ToastUtil.showShort("lineCode为空"+lineCode);
                    return;
                }
                UrlHttpManager.getInstance().getLineScheduleListByAreaLine(this, lineCode,"",TOKEN_POINT);
                break;
        }
    }
    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int requestType, int token) {
        // The content layout is shown before success is checked, so a failed result shows its
        // message as a toast over the calendar.
        showContentLayout();
        switch (token){
            case TOKEN_AREA:
                if (resultData.isSuccess()){
                    AreaLineCalenderParser parser = (AreaLineCalenderParser)resultData.inflater();
                    // An empty list leaves the adapter and the month-long range from onCreate as
                    // they were.
                    if (parser.areaList!=null&&parser.areaList.size()>0){
                        daySelectAdapter.setScheduleList(parser.areaList);
                        Date firstDate = TimeUtil.converToDate(parser.areaList.get(0).date, "yyyy-MM-dd");
                        Date secondDate = null;
                        // With one date, the max is that day plus one hour, so the range is not
                        // empty; for example, a date parsed to midnight gives midnight to 01:00.
                        // Otherwise the max is the last entry's date.
                        if (parser.areaList.size()==1){
                            secondDate = new Date(firstDate.getYear(),firstDate.getMonth(),firstDate.getDate(),firstDate.getHours()+1,firstDate.getMinutes());
                        }else{
                            secondDate = TimeUtil.converToDate(parser.areaList.get(parser.areaList.size() - 1).date, "yyyy-MM-dd");;
                        }
                        // The selected date is 1 ms after the first date, so it lies inside the
                        // new range.
                        setDate(firstDate,secondDate,new Date(firstDate.getTime()+1));
                    }
                }else{
                    ToastUtil.showShort(resultData.getMsg());
                }
                break;
            case TOKEN_POINT:
                if (resultData.isSuccess()){
                    LineScheduleListParser lp = (LineScheduleListParser)resultData.inflater();
                    ArrayList<AreaLineCalenderInfo> scheduleList = new ArrayList<>();
                    for(int i = 0;i<lp.scheduleList.size();i++){
                        AreaLineCalenderInfo info = new AreaLineCalenderInfo();
                        LineScheduleInfo lineScheduleInfo = lp.scheduleList.get(i);
                        info.date = lineScheduleInfo.date;
                        // Schedule status "1" or "2" becomes 2; any other string, for example "3",
                        // becomes 1.
                        if (!lineScheduleInfo.status.equals("1")&&!lineScheduleInfo.status.equals("2")){
                            info.status = 1;
                        }else{
                            info.status = 2;
                        }
                        scheduleList.add(info);
                    }

                    if (scheduleList!=null&&scheduleList.size()>0){
                        daySelectAdapter.setScheduleList(scheduleList);
                        Date firstDate = TimeUtil.converToDate(scheduleList.get(0).date, "yyyy-MM-dd");
                        Date secondDate = null;
                        if (scheduleList.size()==1){
                            secondDate = new Date(firstDate.getYear(),firstDate.getMonth(),firstDate.getDate(),firstDate.getHours()+1,firstDate.getMinutes());
                        }else{
                            secondDate = TimeUtil.converToDate(scheduleList.get(scheduleList.size() - 1).date, "yyyy-MM-dd");;
                        }
                        setDate(firstDate,secondDate,new Date(firstDate.getTime()+1));
                    }
                }else{
                    ToastUtil.showShort(resultData.getMsg());
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestType, String requestMsg, int token, int errorTpe, BaseError error) {
        // Any failure replaces the content with the error layout, and onRetryClick does nothing.
        showErrorLayout();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void doSuccess() {
        daySelectAdapter.notifyDataSetChanged();
        if (daySelectAdapter.getSelectedList().size()>0){
            String date = daySelectAdapter.getSelectedList().get(0);
            switch (currentType){
                case TYPE_AREA_TO_AREA:
                    // Opens the area line list for the chosen date, and finish removes this screen
                    // from the back stack.
                    AreaLineListActivity.startThisActivity(DaySelectActivity.this,onArea,offArea,lineType,date);
                    finish();
                    break;
                case TYPE_POINT_TO_POINT:
                    // The line code and the chosen date are placed into the page's query string
                    // with String.format.
                    WebViewActivity.startThisActivity(DaySelectActivity.this,"班次详情",String.format("http://jump.shuttle.example/common/load?webapp=direct-bus&line_code=%s&start_date=%s&use_native_page=false", lineCode, date));
                    finish();
                    break;
            }

        }
    }
    /**
     * Area mode started from an activity; the result comes back to that activity under
     * requestCode.
     */
    public static void startThisActivty(Activity context,String date,CityAreaInfo onArea,CityAreaInfo offArea,int requestCode){
        Intent intent = new Intent(context, DaySelectActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("onArea", onArea);
        intent.putExtra("offArea", offArea);
        // Must be set before starting, and is also put in the intent so the activity can restore it.
        currentType = TYPE_AREA_TO_AREA;
        intent.putExtra("currentType", TYPE_AREA_TO_AREA);
        context.startActivityForResult(intent,requestCode);
    }
    /**
     * Same as the activity overload, except that the fragment starts it, so the result is
     * delivered to the fragment.
     */
    public static void startThisActivty(Fragment context,String date,CityAreaInfo onArea,CityAreaInfo offArea,int requestCode){
        Intent intent = new Intent(context.getActivity(), DaySelectActivity.class);
        intent.putExtra("currentType", TYPE_AREA_TO_AREA);
        intent.putExtra("date", date);
        intent.putExtra("onArea", onArea);
        intent.putExtra("offArea", offArea);
        currentType = TYPE_AREA_TO_AREA;
        context.startActivityForResult(intent,requestCode);
    }
    /**
     * Line mode; started with startActivity, so no result is returned to the caller.
     */
    public static void startThisActivty(Context context,String lineCode){
        Intent intent = new Intent(context, DaySelectActivity.class);
        intent.putExtra("lineCode", lineCode);
        currentType = TYPE_POINT_TO_POINT;
        intent.putExtra("currentType", TYPE_POINT_TO_POINT);
        context.startActivity(intent);
    }
}
