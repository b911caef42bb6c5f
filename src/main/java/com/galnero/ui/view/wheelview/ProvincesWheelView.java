/*
 * Three linked wheels pick a province, a city and a district/county, filled from the JSON asset
 * provinces_list.txt. initJsonData builds the province list and two name-keyed maps, one from
 * province to cities and one from city to areas. formatData then shows the 19th province with its
 * first city and area. Changing the province reloads the city and area wheels from the maps, and
 * changing the city reloads the area wheel. Each listener updates the selected names that the
 * getters return.
 */
package com.galnero.ui.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galnero.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description：选择省市县区View
 */

public class ProvincesWheelView extends FrameLayout {

    private Context mContext;

    private View rootView;
    private LoopView provinceLoopView, cityLoopView, areaLoopView;
    private int textSize = 18;

    // 省级列表
    private ArrayList<String> mProvinceList;
    // 市级列表
    private ArrayList<String> cityList;
    // 区/县级列表
    private ArrayList<String> areaList;
    //空的列表：只含一个空字符串
    private ArrayList<String> emptyList;

    // 各省下市地州列表
    private Map<String, ArrayList<String>> mCitisDatasMap = new HashMap<>();
    // 各市地州下各县区列表
    private Map<String, ArrayList<String>> mAreaDatasMap  = new HashMap<>();

    // 选中省级
    private String provinceName;
    // 选中城市
    private String cityName;
    // 选中区/县
    private String areaName;


    public ProvincesWheelView(Context context) {
        super(context);

        initView(context);
    }

    public ProvincesWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ProvincesWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Data must be loaded before formatData, which reads mProvinceList and the maps; rootView is
     * added only after the wheels are filled.
     */
    private void initView(Context context) {

        this.mContext = context;
        rootView = View.inflate(mContext, R.layout.view_provinces_wheel, null);

        provinceLoopView = rootView.findViewById(R.id.provinceLoopView);
        cityLoopView = rootView.findViewById(R.id.cityLoopView);
        areaLoopView = rootView.findViewById(R.id.areaLoopView);

        initJsonData();

        formatData();

        addView(rootView);

        invalidate();
    }

    /**
     * 从assets中的provinces_list.txt读取省、市、区县数据
     */
    private void initJsonData() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = mContext.getAssets().open("provinces_list.txt");
            int len = -1;
            // The buffer is sized by available(), and the loop appends each chunk read until the
            // end of the stream.
            byte[] buf = new byte[is.available()];
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len, "utf-8"));
            }
            is.close();
            // Expected shape: an object with a citylist array whose entries have p (province name)
            // and c (cities); each city has n (name) and a (areas), and each area has s (name).
            JSONObject mJsonObj = new JSONObject(sb.toString());
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
            mProvinceList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("p");    //省名
                mProvinceList.add(province);
                JSONArray jsonCs = null;
                try {
                    // A province without a c array stays in mProvinceList but gets no entry in
                    // mCitisDatasMap.
                    jsonCs = jsonP.getJSONArray("c");
                } catch (Exception e1) {
                    continue;
                }
                ArrayList<String> mCitiesList = new ArrayList<>();
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("n");    //市名
                    mCitiesList.add(city);
                    JSONArray jsonAreas = null;
                    try {
                        // Likewise, a city without an a array gets no entry in mAreaDatasMap;
                        // updateCityAndAreaListByProvince and updateAreaListByCity then fall back
                        // to emptyList.
                        jsonAreas = jsonCity.getJSONArray("a");
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList<String> mAreasList = new ArrayList<>();
                    for (int k = 0; k < jsonAreas.length(); k++) {
                        String area = jsonAreas.getJSONObject(k).getString("s");
                        mAreasList.add(area);
                    }
                    // Areas are keyed by city name alone, so if two provinces share a city name,
                    // the later one's areas replace the earlier one's.
                    mAreaDatasMap.put(city, mAreasList);
                }
                mCitisDatasMap.put(province, mCitiesList);
            }
        } catch (Exception e) {
            // Any failure is only logged; the lists and maps keep whatever was parsed before it.
            e.printStackTrace();
        }
    }

    private void formatData() {

        emptyList = new ArrayList<>();
        emptyList.add("");

        // Index 18 needs at least 19 provinces, and the default province, its first city and that
        // city's area list must all exist, since this path has no emptyList fallback.
        provinceName = mProvinceList.get(18);
        //默认选中第19个省份
        initLoopView(provinceLoopView, mProvinceList, 18);
        provinceLoopView.setListener(provinceListener);

        cityList = mCitisDatasMap.get(provinceName);
        cityName = cityList.get(0);
        initLoopView(cityLoopView, cityList, 0);
        cityLoopView.setListener(cityListener);

        areaList = mAreaDatasMap.get(cityName);
        areaName = areaList.get(0);
        initLoopView(areaLoopView, areaList, 0);
        areaLoopView.setListener(areaListener);
    }

    private void initLoopView(LoopView loopView, ArrayList data, int position) {

        loopView.setArrayList(data);
        loopView.setPosition(position);
        loopView.setTextSize(textSize);
        loopView.setNotLoop();

    }

    //根据选择的省份，更新城市和区县列表
    private LoopListener provinceListener = new LoopListener() {
        @Override
        public void onItemSelect(int item) {
            updateCityAndAreaListByProvince(item);
        }
    };

    /**
     * Selecting a province resets both lower wheels to their first row, so cityName and areaName
     * take the first entries; areaName becomes "" when the first city has no areas.
     */
    private void updateCityAndAreaListByProvince(int item) {

        provinceName = mProvinceList.get(item);
        cityList = mCitisDatasMap.get(provinceName);
        cityName = cityList.get(0);

        cityLoopView.setArrayList(cityList);
        cityLoopView.moveToTop();

        areaList = mAreaDatasMap.get(cityList.get(0));
        //有些城市没有区县列表，使用空列表代替
        if (areaList == null || areaList.size() <= 0){
            areaList = emptyList;
        }
        areaName = areaList.get(0);

        areaLoopView.setArrayList(areaList);
        areaLoopView.moveToTop();
    }

    //根据选择的城市，更新区县列表
    private LoopListener cityListener = new LoopListener() {
        @Override
        public void onItemSelect(int item) {
            updateAreaListByCity(item);
        }
    };

    private void updateAreaListByCity(int item) {

        // item indexes the city list currently shown, which the province listener last replaced.
        cityName = cityList.get(item);
        areaList = mAreaDatasMap.get(cityName);

        if (areaList == null || areaList.size() <= 0){
            areaList = emptyList;
        }
        areaName = areaList.get(0);
        areaLoopView.setArrayList(areaList);
        areaLoopView.moveToTop();
    }

    //最终选择的区县名字
    private LoopListener areaListener = new LoopListener() {
        @Override
        public void onItemSelect(int item) {

            // areaList is whatever the last province or city change installed, so item is read
            // against the list the area wheel is showing.
            areaName = areaList.get(item);

        }
    };


    /**
     * The getters return the latest listener selection, or the defaults set in formatData.
     */
    public String getSelectProvinceName(){

        return provinceName;
    }

    public String getSelectCity(){

        return cityName;
    }

    public String getSelectArea(){

        return areaName;
    }



}
