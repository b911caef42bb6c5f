/*
 * Shows a two-item menu anchored under a view on the bus line screen. One item opens feedback for
 * the current line, and the other offers to dial customer service. The constructor inflates and
 * measures the layout up front. showAsDropDown stores the line before showing, so the complaint
 * branch reads the line passed with the latest showing. Both actions record a statistics event
 * once they go ahead.
 */
package com.galnero.ui.popuwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.ValidLineInfo;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.fragment.MyBusLineFragment;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

/**
 * 客服Popup
 */
public class CustomerServicePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private MyBusLineFragment myBusLineFragment;

    private View rootView;
    private LinearLayout llComplaint,llCustomerService;

    private ValidLineInfo validLineInfo;

    public CustomerServicePopupWindow(MyBusLineFragment fragment) {
        super(fragment.getContext());
        this.context=fragment.getContext();
        this.myBusLineFragment=fragment;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(fragment.getResources().getDrawable(android.R.color.transparent));
        setOutsideTouchable(true);
        setFocusable(true);

        initUI();

    }

    private void initUI() {
        rootView= View.inflate(context, R.layout.popup_window_customer_service,null);
        llComplaint= (LinearLayout) rootView.findViewById(R.id.llComplaint);
        llCustomerService= (LinearLayout) rootView.findViewById(R.id.llCustomerService);

        setListener();

        // 先测量rootView的布局大小
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring here with UNSPECIFIED specs fills in the measured width that showAsDropDown
        // uses for its horizontal offset.
        rootView.measure(w, h);

        setContentView(rootView);
    }

    private void setListener() {
        llComplaint.setOnClickListener(this);
        llCustomerService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llComplaint: // 投诉
                // Without a line, only a toast is shown; the popup stays open and no statistic is
                // recorded.
                if (validLineInfo==null){
                    ToastUtil.showShort("目前暂无线路可反馈");
                    break;
                }

                 // 跳转到反馈界面
                if (GApp.instance().getUserInfo() != null) {
                    // 设置开行时间
                    String startDate = TimeUtil.dateFormatToString(validLineInfo.startTime, "yyyy-MM-dd");
                    String url = "http://jump.busline.example/common/load?page=suggest&feedback_scene=2"
                            + "&line_code=" + validLineInfo.lineCode + "&start_date=" + startDate;

                    WebViewActivity.startThisActivity(context,  "反馈", url);
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
                StatisticsUtils.handlerStatistics("complaint");
                dismiss();
                break;
            case R.id.llCustomerService:
                dismiss();
                showConfirmCallDialog();
                StatisticsUtils.handlerStatistics("service");
                break;
            default:
                break;
        }
    }

    /**
     * 显示。弹出确认拨打电话窗口
     */
    private void showConfirmCallDialog() {
        // The number comes from preferences under Global.PREF_KEY_CUSTOMER_SERVICE_PHONE, falling
        // back to the customer_service_num string resource. Confirming opens the dialer with the
        // number filled in through ACTION_DIAL, which does not place the call itself; cancelling
        // just closes the dialog.
        final String telNum = PrefManager.getPrefString(Global.PREF_KEY_CUSTOMER_SERVICE_PHONE, context.getString(R.string.customer_service_num));
        CustomDialog.showDialog(context, null, telNum, "呼叫", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNum));
                context.startActivity(intent);
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void showAsDropDown(View anchor, ValidLineInfo line) {
        validLineInfo=line;
        // The negated offset shifts the popup left so its right edge lands the value of
        // Utils.dipToPx(context, 10) inside the anchor's right edge. With a 300 px menu, a value
        // of 30 px and a 60 px anchor, xOffset is 270, and the popup's right edge sits 30 px left
        // of the anchor's right edge. This needs both rootView and the anchor to have been
        // measured already.
        int xOffset=rootView.getMeasuredWidth()+ Utils.dipToPx(context,10.0F)-anchor.getMeasuredWidth();
        super.showAsDropDown(anchor, -xOffset, 0);
    }

}
