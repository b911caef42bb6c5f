/*
 * Shows a full-screen area picker with two tabs, start (tvStart) and stop (tvStop), that share one
 * ListView and one AreaAdapter. setData builds a separate list for each tab. Tapping a tab swaps
 * that tab's list into the adapter and restores its pick. Tapping a row records the pick for
 * whichever tab is selected. getStartAreaInfo and getStopAreaInfo merge the city from the
 * constructor's CityAreaInfo with the tab's picked area, so they need a pick first, which setData
 * sets when a tab's list is non-empty.
 */
package com.galnero.ui.popuwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.AreaInfo;
import com.galnero.entity.CityAreaInfo;
import com.galnero.ui.adapter.AreaAdapter;
import com.galnero.ui.base.BasePopupWindow;

import java.util.ArrayList;

public class ChooseAreaPopupWindow extends BasePopupWindow implements View.OnClickListener {


    private final TextView tvOk;
    private final TextView tvStart;
    private final TextView tvStop;
    private final ListView listView;
    private final AreaAdapter areaAdapter;
    private final TextView tvCancel;
    private final RelativeLayout rl1;

    /**
     * Empty list handed to the adapter at construction; refreshList later replaces the rows shown.
     */
    private ArrayList<AreaInfo> areaList = new ArrayList<>();
    /**
     * onList and offList stay null until setData runs, so a tab click before that passes null to
     * refreshList.
     */
    private ArrayList<AreaInfo> onList;
    private ArrayList<AreaInfo> offList;

    /**
     * Each tab keeps its own pick, so switching tabs brings back that tab's highlight instead of
     * sharing one selection.
     */
    private AreaInfo selectedOnAreaInfo = null;
    private AreaInfo selectedOffAreaInfo = null;

    /**
     * Supplies the city code and name for getStartAreaInfo, and a fixed area that getCityList uses
     * when showType is 2 or 3.
     */
    private CityAreaInfo onAreaInfo;

    private CityAreaInfo offAreaInfo;

    public ChooseAreaPopupWindow(Context ctx, CityAreaInfo onAreaInfo, CityAreaInfo offAreaInfo) {
        super(ctx);
        this.onAreaInfo = onAreaInfo;
        this.offAreaInfo = offAreaInfo;

        this.mLayout = (ViewGroup) View.inflate(ctx, R.layout.view_choose_area, null);
        setContentView(mLayout);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ctx.getResources().getColor(R.color.transparent)));
        setOutsideTouchable(true);
        // rl1 gets the same listener as tvCancel in setCancleListener, so tapping that area also
        // cancels.
        rl1 = (RelativeLayout) mLayout.findViewById(R.id.rl1);
        tvCancel = (TextView) mLayout.findViewById(R.id.tvCancel);
        tvOk = (TextView) mLayout.findViewById(R.id.tvOk);
        tvStart = (TextView) mLayout.findViewById(R.id.tvStart);
        tvStop = (TextView) mLayout.findViewById(R.id.tvStop);
        listView = (ListView) mLayout.findViewById(R.id.lvArea);
        areaAdapter = new AreaAdapter(mContext, areaList);
        listView.setAdapter(areaAdapter);

        tvStart.setOnClickListener(this);
        tvStop.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaInfo areaInfo = areaAdapter.getItem(position);
                if (areaInfo != null) {
                    // onClick keeps exactly one tab selected, so tvStart's state alone decides
                    // which tab the tapped row belongs to.
                    if(tvStart.isSelected()) {
                        selectedOnAreaInfo = areaInfo;
                        areaAdapter.setSelect(selectedOnAreaInfo);
                    } else {
                        selectedOffAreaInfo = areaInfo;
                        areaAdapter.setSelect(selectedOffAreaInfo);
                    }
                }
            }
        });
        // Start is the initial tab, so row taps before any tab click update the start pick.
        tvStart.setSelected(true);
        tvStop.setSelected(false);

    }

    public void setCancleListener(View.OnClickListener listener) {
        rl1.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener) {
        tvOk.setOnClickListener(listener);
    }

    /**
     * Rebuilds both lists and resets each selection to the first entry of its list. Only the
     * selected tab's pick is highlighted because that tab's list is what gets shown. A null list
     * for that tab leaves the adapter's previous rows.
     */
    public void setData(int onShowType, int offShowType, ArrayList<AreaInfo> onAllList, ArrayList<AreaInfo> offAllList) {


        onList = getCityList(onShowType, onAreaInfo, onAllList);
        offList = getCityList(offShowType, offAreaInfo, offAllList);

        ArrayList<AreaInfo> shownList = tvStop.isSelected() ? offList : onList;
        if (shownList != null) {
            areaAdapter.refreshList(shownList);
        }
        // Clearing both picks first makes the two init calls reset them to the new lists' first
        // entries; otherwise a pick from the old list would survive.
        selectedOnAreaInfo = null;
        selectedOffAreaInfo = null;
        initStartAreaInfo();
        initStopAreaInfo();
        areaAdapter.setSelect(tvStop.isSelected() ? selectedOffAreaInfo : selectedOnAreaInfo);


    }

    /**
     * Fills the start pick only when none exists, so a row the user tapped survives switching tabs
     * away and back; an empty or null list leaves it null.
     */
    public void initStartAreaInfo() {

        if(selectedOnAreaInfo == null && onList != null && onList.size()>0 && onList != null && onList.size()>0) {
            selectedOnAreaInfo = onList.get(0);
        }

    }

    public void initStopAreaInfo() {



        if(selectedOffAreaInfo == null && offList != null && offList.size()>0 && offList != null && offList.size()>0) {
            selectedOffAreaInfo = offList.get(0);

        }

    }


    /**
     * For showType 2 or 3 with a non-zero areaId, the list collapses to one entry copied from
     * cityAreaInfo, e.g. areaId 15 gives a one-row list with that area. Any other case returns
     * allAreaList as given, which may be null. cityAreaInfo must be non-null for showType 2 or 3.
     */
    private ArrayList<AreaInfo> getCityList(int showType, CityAreaInfo cityAreaInfo, ArrayList<AreaInfo> allAreaList) {

        if ((showType == 2 || showType == 3) && cityAreaInfo.areaId != 0) {
            ArrayList<AreaInfo> tempList = new ArrayList<>();
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.areaId = cityAreaInfo.areaId;
            areaInfo.areaName = cityAreaInfo.areaName;
            tempList.add(areaInfo);
            allAreaList = tempList;

        }

        return allAreaList;


    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStart:
                tvStart.setSelected(true);
                tvStop.setSelected(false);
                areaAdapter.refreshList(onList);

                initStartAreaInfo();
                areaAdapter.setSelect(selectedOnAreaInfo);
                break;

            case R.id.tvStop:
                tvStart.setSelected(false);
                tvStop.setSelected(true);
                areaAdapter.refreshList(offList);
                initStopAreaInfo();
                areaAdapter.setSelect(selectedOffAreaInfo);
                break;
        }
    }


    /**
     * Returns a new object rather than onAreaInfo itself; selectedOnAreaInfo must be non-null,
     * i.e. setData ran with a non-empty start list or a row was tapped.
     */
    public CityAreaInfo getStartAreaInfo() {
        CityAreaInfo cityAreaInfo = new CityAreaInfo();
        cityAreaInfo.cityCode = onAreaInfo.cityCode;
        cityAreaInfo.cityName = onAreaInfo.cityName;

        cityAreaInfo.areaId = selectedOnAreaInfo.areaId;
        cityAreaInfo.areaName = selectedOnAreaInfo.areaName;

        return cityAreaInfo;
    }

    public CityAreaInfo getStopAreaInfo() {
        CityAreaInfo cityAreaInfo = new CityAreaInfo();
        cityAreaInfo.cityCode = offAreaInfo.cityCode;
        cityAreaInfo.cityName = offAreaInfo.cityName;

        cityAreaInfo.areaId = selectedOffAreaInfo.areaId;
        cityAreaInfo.areaName = selectedOffAreaInfo.areaName;
        return cityAreaInfo;
    }


}
