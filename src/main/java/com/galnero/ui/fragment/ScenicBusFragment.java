/*
 * Loads the scenic bus lines for the current city into a ListView and switches among loading,
 * content, no-data and error panels. The first request is sent from findView during view setup,
 * while initData is empty, and the city code comes from the location manager. Retry and
 * city-change events read the code again and send a new request. A successful response is turned
 * into adapter rows, with an extra trailing row of type 2 when the server reports more. The raw
 * response string is then cached under a key that includes the city code.
 */
package com.galnero.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.entity.CustomBusinessInfo;
import com.galnero.entity.RecommendLineInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CustomBusinessListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.RecommendLineAdapter;
import com.galnero.ui.base.BaseFragment_v2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：景点路线Fragment
 */
public class ScenicBusFragment extends BaseFragment_v2 implements UrlHttpListener<String>, View.OnClickListener {

    private ListView lvScenicBus;
    private View errorLayout;
    private AnimationDrawable loadingAnim;
    private View loadingLayout;
    private View retryBtn;
    private View noDataLayout;

    private RecommendLineAdapter recommendLineAdapter;
    /**
     * Adapter rows, rebuilt from scratch on each successful response; type 0 wraps a line and type
     * 2 is the placeholder for the more entry.
     */
    private List<RecommendLineInfo> recommendLineList;

    /**
     * Token used to match responses in onSuccess and onFailure to the line request.
     */
    private final static int REQUEST_CODE_CUSTOM_BUSINESS = 0x001;

    /**
     * Read at setup, on retry and on city change; onSuccess also uses it to build the cache key.
     */
    private String cityCode;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container){

        View rootView = inflater.inflate(R.layout.fragment_scenic_bus,null);

        EventBus.getDefault().register(this);

        findView(rootView);

        return rootView;
    }

    private void findView(View rootView) {
        cityCode = MyLocationManager.getInstance().getCurrentCityCode();// 获得当前城市编码

        lvScenicBus = (ListView) rootView.findViewById(R.id.lvScenicBus);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        noDataLayout = rootView.findViewById(R.id.noActivityLayout);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        // The retry button is looked up inside the error layout, so that layout must contain
        // retryBtn.
        retryBtn = errorLayout.findViewById(R.id.retryBtn);

        ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        recommendLineAdapter = new RecommendLineAdapter(getActivity());
        lvScenicBus.setAdapter(recommendLineAdapter);

        recommendLineList = new ArrayList<>();

        retryBtn.setOnClickListener(this);

        // The loading panel is shown before the request goes out, so it is visible while waiting.
        showLoadingLayout();

        requestCustomBusinessLine();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CODE_CUSTOM_BUSINESS:
                // An unsuccessful payload shows the same error panel as a network failure, and
                // nothing is cached.
                if (resultData.isSuccess()) {
                    CustomBusinessListParser customBusinessListParser = (CustomBusinessListParser) resultData.inflater();
                    handleCustomData(customBusinessListParser);

                    // Cached only after the rows are built, with one cache entry per city code.
                    CacheFromSDUtil.saveCache("cache_key_more_bus_custom_line_"+cityCode,resultData.getDataStr());

                } else {
                    showErrorLayout();
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case REQUEST_CODE_CUSTOM_BUSINESS:
                showErrorLayout();
                break;
        }
    }

    private void handleCustomData(CustomBusinessListParser customBusinessListParser) {
        if (customBusinessListParser != null) {
            // 数据处理
            if (customBusinessListParser.list != null) {
                formatCustomData(customBusinessListParser.list);

                // 为"更多"按钮添加数据占位
                if (customBusinessListParser.isHaveMore) {
                    RecommendLineInfo recommendLineInfo = new RecommendLineInfo();
                    recommendLineInfo.itemType = 2;
                    recommendLineList.add(recommendLineInfo);
                }

                showContentLayout();
            } else {
                showNoDataLayout();
                // Cleared so the adapter receives an empty list along with the no-data panel.
                recommendLineList.clear();
            }

            // 适配器更新数据
            lvScenicBus.setFocusable(false);
            recommendLineAdapter.setData(recommendLineList);
            lvScenicBus.setFocusable(true);
        }
    }

    private void formatCustomData(List<CustomBusinessInfo> customBusinessInfoList) {
        // Clearing first makes each response replace the rows rather than add to them; three lines
        // with isHaveMore give four rows, three of type 0 and then one of type 2.
        recommendLineList.clear();

        RecommendLineInfo recommendLineInfo;
        for (CustomBusinessInfo customBusinessInfo : customBusinessInfoList) {
            recommendLineInfo = new RecommendLineInfo();
            recommendLineInfo.customBusinessInfo = customBusinessInfo;
            recommendLineInfo.itemType = 0;
            recommendLineList.add(recommendLineInfo);
        }
    }

    private void requestCustomBusinessLine() {
        UrlHttpManager.getInstance().getCustomBusinessList(this, cityCode, "1", REQUEST_CODE_CUSTOM_BUSINESS);
    }

    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        lvScenicBus.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        // Posted so the animation starts after the loading view is attached and laid out.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
    }

    public void showContentLayout() {
        lvScenicBus.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        loadingAnim.stop();
    }

    public void showNoDataLayout() {
        noDataLayout.setVisibility(View.VISIBLE);
        ((TextView) noDataLayout.findViewById(R.id.tvNoActivity)).setText("当前暂无可用班次");

        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        lvScenicBus.setVisibility(View.GONE);

        loadingAnim.stop();
    }

    public void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        lvScenicBus.setVisibility(View.GONE);

        loadingAnim.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.retryBtn:
                showLoadingLayout();
                // The city code is read again so a retry uses the city that is current now.
                cityCode = MyLocationManager.getInstance().getCurrentCityCode();// 获得当前城市编码
                requestCustomBusinessLine();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the register call in initView so onEvent stops receiving events once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A city change reloads at once with the new code, replacing the shown rows when the response
     * arrives.
     */
    public void onEvent(CurrentCityInfoChangedEvent event) {
        cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        showLoadingLayout();
        requestCustomBusinessLine();
    }
}
