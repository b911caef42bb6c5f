/*
 * Shows one bus line and its status so the user can invite others to ride it. startThisActivity
 * passes the ValidLineInfo as an extra, and onCreate reads it before findView and initData render
 * it. The status text goes through Html with a custom tag handler, and the lineStatus code picks
 * the page title. Tapping the invite button requests share data under GET_SHARE_TOKEN, and
 * onSuccess turns the reply into a ShareDialog.
 */
package com.galnero.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.ValidLineInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.ui.view.LineListItemView;
import com.galnero.utils.ToastUtil;

@Tag(getTagName = "InviteRideActivity")
public class InviteRideActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * Token echoed back to onSuccess so it can pick out the share-data response.
     */
    private static final int GET_SHARE_TOKEN = 3;

    /**
     * 线路
     */
    private ValidLineInfo validLineInfo;

    private LineListItemView lineListItemView;

    /**
     * 状态文本
     */
    private TextView tvTitle;

    /**
     * 提示内容
     */
    private TextView tvContent;

    /**
     * 状态图标
     */
    private ImageView ivStatusIcon;

    /**
     * 底部文本内容
     */
    private TextView tvBottomText;

    /**
     * 立即邀请
     */
    private Button btInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_ride);

        setTitleView("邀请乘车", null);
        // initData reads this at once, so the launcher must supply it under "validLineInfo".
        validLineInfo = (ValidLineInfo) getIntent().getSerializableExtra("validLineInfo");

        findView();
        initData();
    }

    private void findView() {
        this.lineListItemView = (LineListItemView) findViewById(R.id.lineListItemView);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvContent = (TextView) findViewById(R.id.tvContent);
        this.ivStatusIcon = (ImageView) findViewById(R.id.ivStatusIcon);
        this.tvBottomText = (TextView) findViewById(R.id.tvBottomText);
        this.btInvite = (Button) findViewById(R.id.btInvite);

        btInvite.setOnClickListener(this);
    }

    private void initData() {
        // 线路
        lineListItemView.setMyBusLineInfo(validLineInfo);

        // Html.fromHtml handles font tags itself and passes only unknown tags to a TagHandler.
        // Renaming every "font" to "ddbfont", in opening and closing tags alike, sends them to
        // DdbFontHandler instead.
        String titleStr = validLineInfo.lineStatusDesc.replaceAll("font", "ddbfont");
        tvTitle.setText(Html.fromHtml("<p>" + titleStr, null, new DdbFontHandler()));
        tvBottomText.setText(Html.fromHtml(validLineInfo.lineStatusExt));

        // 根据状态显示不同的页面状态
        if (validLineInfo.lineStatus.equals("1")) {
            setTitleView("邀请乘车", null);
            // 邀请状态图标
            ivStatusIcon.setBackgroundResource(R.drawable.icon_common_no_data);
        } else if (validLineInfo.lineStatus.equals("2")) {
            setTitleView("拯救线路", null);
            // 邀请状态图标
            ivStatusIcon.setBackgroundResource(R.drawable.icon_common_no_data);
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

        // Only the share token dismisses the progress dialog here.
        switch (token) {
        case GET_SHARE_TOKEN:
            // 分享
            dismissDialog();
            ShareDataParser share = (ShareDataParser) resultData.inflater();

            if (share != null) {
                // The dialog is built from the parsed share title and channel list; its callback
                // ignores the reported platform, status and message.
                ShareDialog spDialog = new ShareDialog(this, share.shareTitle, share.shareChannelList,
                        new ShareDialog.OnShareCallback() {

                            @Override
                            public void onShare(int platform, int status, String msg) {
                            }
                        });

            } else {
                ToastUtil.showShort("获取不到分享数据,暂时无法分享");
            }

            break;

        default:
            break;
        }

    }

    @Override
    public void onFailure(int httpStatusCode, String errorNo, int taskId, int token, BaseError baseDataError) {
        // Every failure, whatever its token, dismisses the dialog and shows the same generic
        // toast.
        dismissDialog();
        ToastUtil.showShort("网络错误");
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btInvite:// 邀请按钮
            showProgressDialog("请耐心等待..");
            // Requests share data with type 1 and this line's code; the reply arrives in onSuccess
            // or onFailure under GET_SHARE_TOKEN.
            UrlHttpManager.getInstance().getShareData(this, 1, validLineInfo.lineCode, null, GET_SHARE_TOKEN);
            break;

        default:
            break;
        }
    }

    public static void startThisActivity(Fragment fragment, ValidLineInfo validLineInfo) {
        Intent intent = new Intent(fragment.getActivity(), InviteRideActivity.class);
        intent.putExtra("validLineInfo", validLineInfo);
        // Started from the fragment without waiting for a result.
        fragment.startActivity(intent);
    }
}
