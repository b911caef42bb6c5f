/*
 * Fetches the current user's profile, keeps it in GApp and supplies the preset head icons.
 * requestUserInfo sends the request with TOKEN_GET_USER_INFO. A successful parse saves the
 * UserInfo and posts UpdateUserInfoEvent on the default EventBus so listeners can reload it.
 * Errors are shown as a toast of the form "[code]message".
 */
package com.galnero.methods;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.UserInfo;
import com.galnero.event.UpdateUserInfoEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.UserInfoParser;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 获取用户信息帮助类
 */
public class UserInfoHelper implements UrlHttpListener<String> {

    private static final int TOKEN_GET_USER_INFO = 100;

    /**
     * Set by getInstance on first use; because it is public it can also be read before that, when
     * it is still null.
     */
    public static UserInfoHelper instance;

    private UserInfoHelper() {

    }

    public static UserInfoHelper getInstance() {
        if (instance == null) {
            instance = new UserInfoHelper();
        }

        return instance;
    }

    /**
     * Preset head icons: the avatar name stored for the user, mapped to its drawable. The map
     * keeps this order, which is also the order of getLocalHeadImageList.
     */
    public HashMap<String, Integer> getImageMap() {
        HashMap<String, Integer> imageMap = new LinkedHashMap<String, Integer>();
        imageMap.put("head_icon_1", R.drawable.h_head_icon_1);
        imageMap.put("head_icon_2", R.drawable.h_head_icon_2);
        imageMap.put("head_icon_3", R.drawable.h_head_icon_3);
        imageMap.put("head_icon_4", R.drawable.h_head_icon_4);
        imageMap.put("head_icon_5", R.drawable.h_head_icon_5);
        imageMap.put("head_icon_6", R.drawable.h_head_icon_6);
        return imageMap;
    }

    /**
     * Drawable ids in the map's insertion order, so index 0 is h_head_icon_1 and index 5 is
     * h_head_icon_6; a new map and list are built on each call.
     */
    public List<Integer> getLocalHeadImageList() {
        return new ArrayList<Integer>(getImageMap().values());
    }

    public void requestUserInfo() {
        UrlHttpManager.getInstance().getUserInfo(this, TOKEN_GET_USER_INFO);
    }

    /**
     * Saves without posting UpdateUserInfoEvent, unlike a successful requestUserInfo.
     */
    public void setUserInfo(UserInfo userInfo) {
        GApp.instance().saveUserInfo(userInfo);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case TOKEN_GET_USER_INFO:
                if (resultData.isSuccess()) {
                    UserInfoParser userInfoParser = (UserInfoParser) resultData.inflater();
                    // A success result with no parsed info is ignored: nothing is saved, posted or
                    // shown.
                    if (userInfoParser.info != null) {
                        //存储用户信息
                        GApp.instance().saveUserInfo(userInfoParser.info);

                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                    }
                } else {
                    //显示错误
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onFailure(int code, String strMsg, int taskId, int token, BaseError error) {
        switch (token) {
            case TOKEN_GET_USER_INFO:
                // Transport failures use the same format; code 500 with message "timeout" shows
                // "[500]timeout".
                ToastUtil.showShort("[" + code + "]" + strMsg);
                break;
            default:
                break;
        }
    }
}
