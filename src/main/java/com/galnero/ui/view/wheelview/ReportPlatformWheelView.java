/*
 * Two-wheel picker for a boarding or alighting point announcement. The left wheel chooses boarding
 * (上车点) or alighting (下车点), the right wheel lists the points of that kind, and each choice
 * rebuilds sendPlatformText from a fixed template. setPlatformData(ArrayList) splits the supplied
 * OnAndOffSiteInfo records by type into the two point lists, selects boarding with its first
 * point, and enables the sendPlatform view, which stays disabled until then.
 */
package com.galnero.ui.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.DensityUtils;
import com.galnero.entity.OnAndOffSiteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportPlatformWheelView extends FrameLayout {

    private Context mContext;

    /**
     * These values double as row indexes of onAndOffList, since initDate adds 上车点 first and 下车点
     * second.
     */
    private static final int TAG_ON = 0;//上车点
    private static final int TAG_OFF = 1;//下车点

    private LoopView onAndOffLoopView;

    private LoopView platformLoopView;

    //是否是上车点，默认是，否则为下车点
    private boolean isOnPlatform;
    private ArrayList<String> onAndOffList;
    private ArrayList<String> onPlatformList;
    private ArrayList<String> offPlatformList;

    private TextView sendPlatform;

    private String sendPlatformText;

    private int textSize ;
    private int chooseTextSize ;
    private float spaceHeight = 2.7f;

    public ReportPlatformWheelView(Context context) {
        super(context);

        initView(context);
    }

    public ReportPlatformWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ReportPlatformWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {

        this.mContext = context;

        onAndOffList = new ArrayList<>();
        onPlatformList = new ArrayList<>();
        offPlatformList = new ArrayList<>();

        View rootView = View.inflate(context, R.layout.include_report_platform_wheel,null);

        onAndOffLoopView = rootView.findViewById(R.id.onAndOff);
        platformLoopView = rootView.findViewById(R.id.platform);

        sendPlatform = rootView.findViewById(R.id.sendPlatform);

        textSize = DensityUtils.sp2px(mContext,14f);
        chooseTextSize = DensityUtils.sp2px(mContext,16f);
        initOnAndOffLoopView();
        initPlatformLoopView();

        // Disabled until setPlatformData(ArrayList) receives a non-empty list.
        sendPlatform.setEnabled(false);

        addView(rootView);
    }

    private void initPlatformLoopView() {

        platformLoopView.setArrayList(onPlatformList);
        platformLoopView.setNotLoop();
        platformLoopView.setTextSize(textSize,chooseTextSize);
        platformLoopView.setItemHeight(spaceHeight);
        platformLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {

                String str;

                // item is looked up in the list the wheel was last given, as tracked by
                // isOnPlatform.
                if (isOnPlatform){
                    str = onPlatformList.get(item);
                }else{
                    str = offPlatformList.get(item);
                }
                setSendPlatformText(isOnPlatform ? TAG_ON : TAG_OFF,str);
            }
        });
    }

    private void initOnAndOffLoopView() {

        initDate();

        onAndOffLoopView.setArrayList(onAndOffList);
        isOnPlatform = true;
        onAndOffLoopView.setPosition(0);
        onAndOffLoopView.setNotLoop();
        onAndOffLoopView.setWidthFactor(1f);
        onAndOffLoopView.setItemHeight(spaceHeight);
        onAndOffLoopView.setTextSize(textSize,chooseTextSize);
        onAndOffLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // The row index is passed directly as TAG_ON or TAG_OFF, so row 0 selects boarding
                // and row 1 selects alighting.
                setPlatformData(item);
            }
        });
    }

    private void initDate() {
        onAndOffList.add("上车点");
        onAndOffList.add("下车点");
    }

    /***
     * 设置上/下车点数据
     */
    private void setPlatformData(int type){

        if (type == TAG_ON){
            isOnPlatform = true;
            platformLoopView.setArrayList(onPlatformList);

            // An empty list leaves sendPlatformText unchanged from the previous selection.
            if (!onPlatformList.isEmpty()){
                setSendPlatformText(type,onPlatformList.get(0));
            }

        }else if (type == TAG_OFF){
            isOnPlatform = false;
            platformLoopView.setArrayList(offPlatformList);

            if (!offPlatformList.isEmpty()){
                setSendPlatformText(type,offPlatformList.get(0));
            }
        }

        // Both calls put the platform wheel back on its first row after its list changes.
        platformLoopView.moveToTop();
        platformLoopView.setPosition(0);
    }

    public void setPlatformData(ArrayList<OnAndOffSiteInfo> platformData){

        // An empty argument returns early, keeping the previous point lists and the sendPlatform
        // enabled state.
        if (platformData.isEmpty())
            return;

        Map<Integer,ArrayList<String>> map = formatData(platformData);

        if (map.isEmpty())
            return;

        // formatData always stores both keys, so neither get returns null, though either list may
        // be empty.
        onPlatformList.clear();
        offPlatformList.clear();
        onPlatformList.addAll(map.get(TAG_ON));
        offPlatformList.addAll(map.get(TAG_OFF));

        setPlatformData(TAG_ON);
        onAndOffLoopView.moveToTop();
        onAndOffLoopView.setPosition(0);

        sendPlatform.setEnabled(true);
    }

    private Map<Integer,ArrayList<String>> formatData(ArrayList<OnAndOffSiteInfo> platformData){

        Map<Integer,ArrayList<String>> map = new HashMap<>();
        ArrayList<String> onList = new ArrayList<>();
        ArrayList<String> offList = new ArrayList<>();

        // Records whose type is neither 0 nor 1 are dropped; order within each type follows the
        // input.
        for ( OnAndOffSiteInfo info : platformData){

            if (info.type == TAG_ON){
                onList.add(info.name);
            }else if (TAG_OFF == info.type){
                offList.add(info.name);
            }
        }

        map.put(TAG_ON,onList);
        map.put(TAG_OFF,offList);

        return map;
    }

    /**
     * Any type other than TAG_ON or TAG_OFF leaves sendPlatformText unchanged.
     */
    private void setSendPlatformText(int type,String platformStr){

        if (type == TAG_ON){
            sendPlatformText = "【" + platformStr + "已到达！~】请小伙伴们注意看车，提前准备好电子票，以便上车验票。感谢配合！~";
        }else if (TAG_OFF == type){
            sendPlatformText = "【" + platformStr + "到了！~】请下车的小伙伴们带好随身物品下车。";
        }
    }

    /**
     * Null until a point has been selected or supplied by setPlatformData.
     */
    public String getSendPlatformText(){
        return sendPlatformText;
    }

}
