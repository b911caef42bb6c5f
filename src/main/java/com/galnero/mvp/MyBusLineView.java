/*
 * Declares what a presenter can make the bus-line screen do. It covers switching between the
 * loading, content, no-login, no-data and error layouts, and setting up the map, bus markers and
 * site list from parsed responses. It also covers showing the bus's selected or plain icon, and
 * opening messages or a chat room. The view also hands back the current map location through
 * mapGetLocation.
 */
package com.galnero.mvp;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.galnero.entity.CurrentGPSInfo;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.parser.OnAndOffSiteListParser;
import com.galnero.network.parser.PageDetailParser;
import com.galnero.ui.base.BaseView;

import java.util.ArrayList;
import java.util.List;

public interface MyBusLineView  extends BaseView{
    void setData(ValidLineInfo validLineInfo, ArrayList<ValidLineInfo> validLineInfos);

    void showLoadingLayout();

    void showContentLayout();

    void mapInit(OnAndOffSiteListParser onAndOffSiteListParser);

    void mapMoveCamereToBusAndOnSite();


    void siteListAdapteInit(OnAndOffSiteListParser onAndOffSiteListParser);

    void configViewInit(PageDetailParser pageDetailParser);

    void showNoLoginLayout();

    void showNoDataLayout();

    /**
     * Sets a message and time on an error title. This is separate from showErrorLayout, and
     * hideErrorTitleLayout removes it.
     */
    void setErrorTitleLayout(String msg, String time);


    void showErrorLayout(String msg);

    void hideErrorTitleLayout();

    void openMyMessageList();

    void busSetGone();

    void openChatRoom(long chatRoomId);

    void setTitle2Visible();

    void mapShowFullRouteView();

    void showHintDialog();

    void busVisible();//车辆可见，

    void busSelectTrue();//车辆选中的图标

    void busSelectFalse();//非选中图标

    /**
     * Takes a list of GPS fixes, so several buses can be placed in one call.
     */
    void mapUpdateBusMarker(ArrayList<CurrentGPSInfo> gpsInfos);


    void mapMoveToOnSite();


    void showNewcomerGuideViewByBus();

    AMapLocation mapGetLocation();

    void chatNoticeVisiblie();

    void chatNoticeSetText(String chatNoticeNumber);

    void setTopButton(boolean show);

    void setTitle2Text(String title);

    void mapSetTargetLatLngList(List<LatLng> targetLatLngList);//设置目的地坐标的值

    void setTitle2Gone();
}
