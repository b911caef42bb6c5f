/*
 * Shows a list of play cities inside a focusable popup that closes on outside touches. setData
 * hands the list to the adapter and then sizes the ListView, so at most six rows are visible and
 * longer lists scroll. Tapping a row looks the city up in the same list given to setData. It
 * forwards the city to the registered CityItemClickListener when both exist, then dismisses the
 * window in every case.
 */
package com.galnero.ui.popuwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnero.R;
import com.galnero.entity.PlayCityInfo;
import com.galnero.ui.adapter.PopPlayCityAdapter;

import java.util.List;

public class ChooseCityPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{

    private Context context;

    private ListView lvPlayCity;
    private PopPlayCityAdapter popPlayCityAdapter;

    private List<PlayCityInfo> cityList;

    public ChooseCityPopupWindow(Context context) {
        super(context);
        this.context=context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOutsideTouchable(true);
        setFocusable(true);
        initUI();
    }

    private void initUI() {
        View view= View.inflate(context, R.layout.popup_window_choose_city,null);
        lvPlayCity= (ListView) view.findViewById(R.id.lvPlayCity);
        setContentView(view);

        popPlayCityAdapter=new PopPlayCityAdapter(context);
        lvPlayCity.setAdapter(popPlayCityAdapter);
        lvPlayCity.setOnItemClickListener(this);
    }

    public void setData(List<PlayCityInfo> cityList) {
        this.cityList = cityList;
        popPlayCityAdapter.setData(cityList);
        setListViewHeightBasedOnChildren(lvPlayCity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes cityList directly, which matches the rows because setData gives the
        // adapter the same list.
        PlayCityInfo info=cityList.get(position);
        if (itemClickListener!=null&&info!=null){
            itemClickListener.onCityItemClick(info);
        }
        dismiss();
    }

    /**
     * Optional; when it is unset, a tap only dismisses the popup.
     */
    private CityItemClickListener itemClickListener;
    public void setCityItemClickListener(CityItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    public interface CityItemClickListener{
        void onCityItemClick(PlayCityInfo info);
    }

    /**
     * 最多显示城市个数
     */
    private static final int MAX_CITY_SHOW=6;
    /**
     * With six or more cities, the first row is built and measured, and its height times six
     * becomes the list height; for example, 48 px rows give 288 px. Fewer than six cities leave
     * the height at WRAP_CONTENT, so the popup fits its rows.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        if (popPlayCityAdapter != null&&popPlayCityAdapter.getCount()>=MAX_CITY_SHOW) {
            View listItem = popPlayCityAdapter.getView(0, null, listView);
            listItem.measure(0,0);
            int itemHeight = listItem.getMeasuredHeight();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = itemHeight * MAX_CITY_SHOW;
            listView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(params);
        }
    }
}
