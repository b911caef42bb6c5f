/*
 * Lets the user pick an avatar from a grid of local images and saves the choice to the server. On
 * start, the current avatar key is looked up in the helper's key-to-resource map to show the
 * current picture, dim the save button if no match is found, and preselect a grid cell. Picking a
 * cell records its drawable resource. Saving maps that resource back to a key, sends the updated
 * user info, and on success stores it, posts a reload event and returns RESULT_OK to the caller.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.UserInfo;
import com.galnero.event.ReLoadConversationEvent;
import com.galnero.methods.Tag;
import com.galnero.methods.UserInfoHelper;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.HeadImgAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Tag(getTagName = "ChoseHeadIconActivity")
public class ChoseHeadIconActivity extends SecondaryActivity implements View.OnClickListener {
    private ImageView ivHeadIcon;
    private HeadImgAdapter headImgAdapter;
    private GridView gvImg;
    private TextView topRightView;
    private UserInfo userInfo;
    private TextView tvDesc;
    /**
     * Drawable resource chosen on this screen; -1 means nothing has been picked yet, and save
     * ignores taps in that state even when an avatar already exists.
     */
    private int currentSelectResouce = -1;
    private static final int TOKEN_SET_USER_INFO = 1;
    /**
     * The caller gets RESULT_OK only after a successful save; back or failure leaves the default
     * result.
     */
    public static void startThisActivityForResult(Activity activity, int requestCode){
        Intent intent = new Intent(activity, ChoseHeadIconActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The save button must exist before setTitleView, which receives it as the title bar's
        // right-hand view.
        initTopRightView();
        setTitleView("修改头像", topRightView);
        setContentView(R.layout.activity_chose_head_icon);
        userInfo = GApp.instance().getUserInfo();
        findView();
        initData();
    }

    private void initTopRightView(){
        topRightView = new TextView(this);
        topRightView.setText("保存");
        topRightView.setOnClickListener(this);
    }

    private void initData() {

        HashMap<String, Integer> imageMap = UserInfoHelper.getInstance().getImageMap();
        // An avatar key missing from the map, such as an unset or unknown key, falls back to the
        // default icon and a 0x66-alpha (roughly 40%) white save label.
        if(imageMap.containsKey(userInfo.avatar)){
            ivHeadIcon.setImageResource(imageMap.get(userInfo.avatar));
            tvDesc.setText("您当前的头像");
            topRightView.setTextColor(Color.WHITE);
        }else{
            ivHeadIcon.setImageResource(R.drawable.icon_head_0);
            tvDesc.setText("暂未设置头像");
            topRightView.setTextColor(0x66ffffff);
        }
        // Counts map entries in HashMap iteration order until the current key matches; when
        // nothing matches, the count ends at the map size.
        int selset =0;
        for (Map.Entry<String, Integer> entry : imageMap.entrySet()) {
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            if(entry.getKey().equals(userInfo.avatar)){
                break;
            }
            selset++;
        }
        headImgAdapter.setSelect(selset);
        headImgAdapter.notifyDataSetChanged();

    }

    private void findView() {
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        ivHeadIcon = (ImageView) findViewById(R.id.ivHeadIcon);
        gvImg = (GridView) findViewById(R.id.gvImg);
        final List<Integer> localHeadImageList = UserInfoHelper.getInstance().getLocalHeadImageList();
        headImgAdapter = new HeadImgAdapter<Integer>(this, localHeadImageList);
        gvImg.setAdapter(headImgAdapter);
        headImgAdapter.setChoseHeadListener(new HeadImgAdapter.ChoseHeadIconListener() {

            @Override
            public void choseHeadPosition(int position) {
                 tvDesc.setText("您当前的头像");
                headImgAdapter.setSelect(position);
                headImgAdapter.notifyDataSetChanged();
                // Stores the resource id, not the position, because onClick maps the resource back
                // to its key.
                currentSelectResouce = localHeadImageList.get(position);
                ivHeadIcon.setImageResource(currentSelectResouce);
                // The label is fully opaque white unless the stored value is -1.
                topRightView.setTextColor(currentSelectResouce!=-1?0xffffffff:0x66ffffff);
            }
        });
        gvImg.setLayoutAnimation(getAnimationController());

    }


    protected LayoutAnimationController getAnimationController() {
        // Grows each cell from 0 to full size around its own centre.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        // The 0.1 delay staggers each cell by 0.1 × 500ms = 50ms after the previous one, in normal
        // child order.
        LayoutAnimationController controller = new LayoutAnimationController(anim, .1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }



    @Override
    public void onClick(View v) {
        if(v==topRightView){
            if(currentSelectResouce==-1){
                return ;
            }
            HashMap<String, Integer> imageMap = UserInfoHelper.getInstance().getImageMap();
            // Reverse lookup from resource to key. If several keys share the resource, the last
            // one in iteration order wins; if none match, the avatar stays unchanged while the
            // request is still sent.
            for (String url: imageMap.keySet()) {
                // The int resource is autoboxed, so equals compares the values.
                if(imageMap.get(url).equals(currentSelectResouce)){
                    userInfo.avatar = url;
                }
            }
            showProgressDialog("数据修改中");
            requestSetUserInfo();
        }
    }

    private void requestSetUserInfo() {
        UrlHttpManager.getInstance().setUserInfo(this, userInfo, TOKEN_SET_USER_INFO);
    }


    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        dismissDialog();
        // The token tells which request answered; only the save request is issued here.
        switch (token) {
            case TOKEN_SET_USER_INFO:
                // The server can reply without a transport error yet still reject the change; in
                // that case its code and message are shown and the screen stays open for another
                // try.
                if (resultData.isSuccess()) {
                    ToastUtil.showShort("修改成功");
                    // The user info is stored locally only after the server accepts it, and the
                    // event is posted so other screens reload with the new avatar.
                    UserInfoHelper.getInstance().setUserInfo(userInfo);
                    EventBus.getDefault().post(new ReLoadConversationEvent());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        dismissDialog();
        switch (token) {
            case TOKEN_SET_USER_INFO:
                // The transport response code is shown alongside a network-failure message; the
                // user can tap save again to retry.
                ToastUtil.showShort("["+ responseCode + "]保存失败，请检查您的网络是否正常");
                break;
        }
    }
}
