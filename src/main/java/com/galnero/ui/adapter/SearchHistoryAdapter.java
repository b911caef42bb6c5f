/*
 * Shows each saved direct-bus search as a tag in a flow layout, labelled with its boarding and
 * alighting areas joined by a hyphen. The two-argument constructor keeps its own reference to the
 * list and the context. getView reads the item by position from that reference and ignores the
 * object passed in. refreshData swaps the reference and asks the base adapter to redraw.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.CityAreaInfo;
import com.galnero.entity.DirectBusInfo;
import com.galnero.entity.LineAreaSetInfo;
import com.galnero.ui.view.flowlayout.FlowLayout;
import com.galnero.ui.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * 类描述：直通车 搜索历史 Adapter
 */
public class SearchHistoryAdapter extends TagAdapter {

    private List<DirectBusInfo> directBusInfoList;
    private Context context;

    public SearchHistoryAdapter(List<DirectBusInfo> datas) {
        super(datas);
    }

    /**
     * getView needs both the context and directBusInfoList, and only this constructor sets them.
     */
    public SearchHistoryAdapter(Context context, List<DirectBusInfo> datas) {
        this(datas);
        this.context = context;
        directBusInfoList = datas;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object t) {
        View layout = View.inflate(context, R.layout.item_direct_bus_search_history, null);
        TextView tvSearchHistory = (TextView) layout.findViewById(R.id.tvSearchHistory);

        DirectBusInfo directBusInfo = directBusInfoList.get(position);
        LineAreaSetInfo lineAreaSetInfo = directBusInfo.getLineAreaSetInfo();
        // With no area set, the text view keeps whatever text the layout defines.
        if (lineAreaSetInfo != null) {
            tvSearchHistory.setText(getSearchHistory(lineAreaSetInfo));
        }

        return layout;
    }

    /**
     * Formats each end as the city name alone when areaId is 0, otherwise as city, space, area. A
     * null end adds an empty string, so a boarding city X with area 0 and no alighting info gives
     * "X-".
     */
    private String getSearchHistory(LineAreaSetInfo lineAreaSetInfo) {
        CityAreaInfo onAreaInfo = lineAreaSetInfo.onAreaInfo;
        CityAreaInfo offAreaInfo = lineAreaSetInfo.offAreaInfo;
        String searchHistoryStr = "";
        if (onAreaInfo != null) {
            if (onAreaInfo.areaId == 0) {
                searchHistoryStr = onAreaInfo.cityName;
            } else {
                searchHistoryStr = onAreaInfo.cityName + " " + onAreaInfo.areaName;
            }
        }

        String offAreaStr = "";
        if (offAreaInfo != null) {
            if (offAreaInfo.areaId == 0) {
                offAreaStr = offAreaInfo.cityName;
            } else {
                offAreaStr = offAreaInfo.cityName + " " + offAreaInfo.areaName;
            }
        }
        return searchHistoryStr + "-" + offAreaStr;
    }

    /**
     * Only this adapter's reference changes; later getView calls read the new list.
     */
    public void refreshData(List<DirectBusInfo> datas) {
        this.directBusInfoList = datas;
        notifyDataChanged();
    }

}
