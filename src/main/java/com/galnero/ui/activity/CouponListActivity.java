/*
 * Lists the user's coupons in pages of 20. When opened through startThisActivity during ticket
 * purchase, it also lets the user pick a coupon that fits the order and returns it as a result.
 * onCreate reads the order details from the Intent; without a logged-in user it first opens the
 * login page and loads only after that returns RESULT_OK. Each list reply appends to
 * couponInfoArrayList and advances currentPageIndex, and a short or empty page ends paging,
 * disables pull-up and may add a footer linking to expired coupons. Pull-down refresh and a
 * successful redeem of a code typed into the title's dialog both reset through pageInit before
 * reloading.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.CouponInfo;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.AddCouponParser;
import com.galnero.network.parser.CouponListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.CouponListAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;

/**
 * 购票选择优惠券列表。
 */

@Tag(getTagName = "CouponListActivity")
public class CouponListActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,AdapterView.OnItemClickListener, PullDownRefreshLayout.OnPullDownListener {

    private PullToRefreshListView listView;
    private PullDownRefreshLayout pullDownRefreshLayout;
    private CouponListAdapter adapter;

    /**
     * Task codes passed to UrlHttpManager and handed back to onSuccess as taskCode and to
     * onFailure as requestTaskCode.
     */
    private final int ADD_COUPON_TOKEN = 0;
    private final int GET_COUPON_LIST_TOKEN = 1;

    private View footView;

    /**
     * Request code for the login page opened from initData.
     */
    private final static int RESULT_CODE_LOGIN = 1;

    /**
     * The 1-based page about to be requested; it is advanced only after a non-empty page arrives.
     */
    private int currentPageIndex = 1;
    private int currentPageSize = 20;
    private String ticketModel;
    private String dateStrs;

    /**
     * True only when opened by startThisActivity; it selects the valid-coupon request and shows
     * the use buttons and the no-coupon row.
     */
    private boolean isCanBuy = false;
    private static final String IsCanBuy = "isCanBuy";
    /**
     * Order details used by the use-button checks; when the extras are absent they fall back to 0,
     * null and 0.
     */
    private long orderLineId = 0;
    private static final String OrderLineId = "orderLineId";
    private String orderLineCode = "";
    private static final String OrderLineCode = "orderLineCode";
    private double orderPrice = 0;
    private static final String OrderPrice = "orderPrice";
    private static final String BuyNumber = "buyNumber";
    private static final String DateStrs = "dateStrs";
    private static final String TicketModel = "ticketModel";

    /**
     * Falls back to 1 when the extra is absent; sent with the valid-coupon request.
     */
    public int buyNumber;//购票数量

    /**
     * Redeem dialog, kept so that a successful redeem can close it.
     */
    private Dialog currentShowDialog;

    /**
     * Coupons accumulated across pages; the adapter is always refreshed with this same list.
     */
    ArrayList<CouponInfo> couponInfoArrayList = new ArrayList<CouponInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        Intent intent = getIntent();
        isCanBuy = intent.getBooleanExtra(IsCanBuy, false);
        orderLineId = intent.getLongExtra(OrderLineId, 0);
        orderLineCode = intent.getStringExtra(OrderLineCode);
        orderPrice = intent.getDoubleExtra(OrderPrice, 0);
        dateStrs = intent.getStringExtra(DateStrs);
        ticketModel = intent.getStringExtra(TicketModel);
        buyNumber = intent.getIntExtra(BuyNumber, 1);
        // isCanBuy has to be read before findView, which uses it for the adapter and the no-coupon
        // row.
        setTitleView("选择优惠券",initAddCouponView());
        findView();
        initData();
    }

    private void initData() {
        // With no user, nothing loads until onActivityResult sees the login page return RESULT_OK.
        if(GApp.instance().getUserInfo() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), RESULT_CODE_LOGIN);
        }
        else
        {
            showLoadingLayout();
            requestGetCouponList();
        }
    }

    /**
     * The title's redeem entry. The code dialog stays up until a claim succeeds, which dismisses
     * it through currentShowDialog.
     */
    private View initAddCouponView() {
        TextView tvAddCoupon = new TextView(this);
        tvAddCoupon.setText("兑换");
        tvAddCoupon.setTextColor(getResources().getColor(R.color.color_main_text));
        tvAddCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText etCouponCode = new EditText(CouponListActivity.this);
                etCouponCode.setHint("请输入兑换码");
                currentShowDialog = CustomDialog.showOtherViewDialog(CouponListActivity.this, "兑换优惠券", etCouponCode, "兑换", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog("正在兑换..");
                                // The code is trimmed, so spaces around what the user typed are
                                // not sent.
                                requestAddCoupon(etCouponCode.getText().toString().trim());
                            }
                        }, null);
            }
        });
        return tvAddCoupon;
    }

    private void requestAddCoupon(String couponCode) {
        UrlHttpManager.getInstance().addCoupon(this,couponCode,ADD_COUPON_TOKEN);
    }

    private void requestGetCouponList() {
        // Purchase mode asks for coupons valid for this line code, date string, ticket model and
        // quantity; otherwise it asks for all coupons, paged the same way.
        if(isCanBuy)
        {
            UrlHttpManager.getInstance().getValidCouponList(this, orderLineCode, dateStrs,ticketModel, currentPageIndex, currentPageSize, buyNumber, GET_COUPON_LIST_TOKEN);
        }
        else
        {
            UrlHttpManager.getInstance().getCouponList(this,currentPageIndex,currentPageSize,GET_COUPON_LIST_TOKEN);
        }
    }

    private void findView() {
        pullDownRefreshLayout = (PullDownRefreshLayout) findViewById(R.id.pullDownRefreshLayout);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        pullDownRefreshLayout.setContentLayout(listView);
        pullDownRefreshLayout.setOnPullDownListener(this);
        // Pull-down is handled by PullDownRefreshLayout, so the list itself only pulls from the
        // end to load the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        adapter = new CouponListAdapter(this,couponInfoArrayList);
        adapter.setBuyBtnVisible(isCanBuy);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        View rlNoUseCouponLayout = findViewById(R.id.rlNoUseCouponLayout);
        rlNoUseCouponLayout.setVisibility(isCanBuy?View.VISIBLE:View.GONE);
        findViewById(R.id.tvNoUseCoupon).setOnClickListener(this);
        adapter.setOnItemEventListener(new CouponListAdapter.OnItemEvent() {
            @Override
            public void onUseBtnClick(int position, CouponInfo couponInfo) {
                // 按优惠券类型校验线路和订单金额，满足条件才返回所选优惠券
                Intent intent = new Intent();
                // Checks by useType: 2 needs the same line, 3 needs orderPrice at least
                // minOrderPrice, 4 needs both, and any other type is accepted. For example, a
                // type-3 coupon with minOrderPrice 20 on an order of 15 shows the amount toast and
                // the page stays open.
                if(couponInfo.useType == 2 && orderLineId != couponInfo.lineId)
                {
                    ToastUtil.showShort("该优惠券不适用于当前线路");
                }
                else if(couponInfo.useType == 3 && orderPrice < couponInfo.minOrderPrice)
                {
                    ToastUtil.showShort("您的订单金额未达到"+couponInfo.minOrderPrice+"元,不能使用该优惠券");
                }
                else if(couponInfo.useType == 4 && (orderLineId != couponInfo.lineId || orderPrice < couponInfo.minOrderPrice))
                {
                    ToastUtil.showShort("你所选的线路和订单金额,未达到该优惠券使用条件");
                }
                else
                {
                    // Only a coupon that passed the checks goes back, under the extra "coupon"
                    // with RESULT_OK.
                    intent.putExtra("coupon",couponInfo);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void showContentLayout() {
        super.showContentLayout();
        // Pull-down refresh is enabled again whenever content is shown.
        pullDownRefreshLayout.setPullDownRefresh(true);
    }

    @Override
    public void onSuccess(ResultData resultData, int responseCode, int taskCode) {
        // For list responses content is shown first, and the token branch below may swap in an
        // error or no-coupon layout.
        if(taskCode == GET_COUPON_LIST_TOKEN)
            showContentLayout();
        // Runs for both tokens, so a redeem reply also ends any pull-down in progress.
        onStopPullDownRefresh();
        switch (taskCode)
        {
            case ADD_COUPON_TOKEN:
                {

                dismissDialog();
                    if(resultData.isSuccess())
                    {
                        AddCouponParser addCouponParser = (AddCouponParser)resultData.inflater();
                        // A success with an empty couponList shows no toast and leaves the redeem
                        // dialog open.
                        if(addCouponParser.couponList!=null&&addCouponParser.couponList.size()>0)
                        {
                            ToastUtil.showShort("成功添加优惠券~");
                            if(currentShowDialog!=null&&currentShowDialog.isShowing())
                                currentShowDialog.dismiss();
                            // The list is reloaded from page 1 rather than having the new coupon
                            // inserted locally.
                            pageInit();
                            requestGetCouponList();
                        }
                    }
                    else
                    {
                        ToastUtil.showShort(resultData.getMsg()+"["+resultData.code+"]");
                    }
                }
                break;
            case GET_COUPON_LIST_TOKEN:
            {
                dismissDialog();
                listView.onRefreshComplete();
                pullDownRefreshLayout.onStopPullDownRefresh();

                if(resultData.isSuccess())
                {
                    CouponListParser couponListParser = (CouponListParser)resultData.mParser;
                    // This local holds only the new page and hides the field;
                    // this.couponInfoArrayList keeps the running total.
                    ArrayList<CouponInfo> couponInfoArrayList = couponListParser.list;
                    if(couponInfoArrayList!=null&&couponInfoArrayList.size()>0)
                    {
                        listView.setVisibility(View.VISIBLE);
                        this.couponInfoArrayList.addAll(couponInfoArrayList);
                        adapter.refreshList(this.couponInfoArrayList);
                        currentPageIndex++;
                        // Paging example: with 45 coupons the pages return 20, 20 and 5, and the
                        // short third page stops paging with currentPageIndex at 4. With exactly
                        // 40, the third page comes back empty and the branch below ends paging
                        // instead.
                        if(couponInfoArrayList.size()<currentPageSize)
                        {
                            //不足一页，说明已是最后一页
                            if(couponListParser.hasUnvalidCouponsCount)
                            {
                                addFootView();
                            }
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                    else
                    {
                        // An empty first page means the user has no coupons, so the no-coupon
                        // layout replaces the list.
                        if(currentPageIndex == 1)
                        {
                            listView.setVisibility(View.GONE);
                            setNoDataLayoutTextView(getResources().getString(R.string.default_nocoupon_str));
                            showNoCouponLayout();
                        }
                        else
                        {
                            if(couponListParser.hasUnvalidCouponsCount)
                            {
                                addFootView();
                            }
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }

                }
                else
                {
                    // Same text rule as elsewhere: the server message or the default error text,
                    // followed by the code in brackets.
                    if(!TextUtils.isEmpty(resultData.getMsg()))
                        setErrorLayoutTextView(resultData.getMsg()+"["+resultData.code+"]");
                    else
                        setErrorLayoutTextView(getResources().getString(R.string.default_error_str)+"["+resultData.code+"]");
                    showErrorLayout();
                }
            }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskCode, int requestTaskCode, BaseError error) {
        dismissDialog();
        // A failed list request replaces the page with an error or no-network layout, while a
        // failed redeem only shows a toast and leaves its dialog open.
        if(requestTaskCode==GET_COUPON_LIST_TOKEN)
        {
            // This connectivity toast comes on top of the layout chosen below by error type.
            if(!Utils.isNetworkConnected(this))
            {
                ToastUtil.showShort(R.string.network_error_msg);
            }
            onStopPullDownRefresh();
            if(error instanceof NetworkError)
            {
                setErrorLayoutTextView(getResources().getString(R.string.default_nonetwork_str)+"["+responseCode+"]");
                showNoNetworkLayout();
            }
            else
            {
                setErrorLayoutTextView(getResources().getString(R.string.default_error_str)+"["+responseCode+"]");
                showErrorLayout();
            }
        }
        else
            ToastUtil.showShort("网络错误，请稍候再试");

    }

    @Override
    public void onRetryClick() {
        // Reloads currentPageIndex as it stands, under a loading layout.
        showLoadingLayout();
        requestGetCouponList();
    }

    /**
     * Left empty because the list never pulls from the start; pull-down is served by
     * pullDownRefresh.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests currentPageIndex, which already points past the last loaded page.
        requestGetCouponList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tvNoUseCoupon:
                Intent intent = new Intent();
                // A null coupon with RESULT_OK tells the caller that no coupon is chosen, unlike a
                // back press, which leaves the result canceled.
                intent.putExtra("coupon",(CouponInfo)null);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
        }
    }

    // 登录成功返回后再加载优惠券列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Loads only when the login page itself returned RESULT_OK; a cancelled login leaves the
        // page without data.
        if (resultCode == RESULT_OK && requestCode == RESULT_CODE_LOGIN) {
            showLoadingLayout();
            requestGetCouponList();
        }
    }

    /**
     * Row taps do nothing; a selection only goes through the adapter's use button.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void pullDownRefresh() {
        pageInit();
        requestGetCouponList();
    }

    /**
     * Returns paging to its starting point (page 1, empty list, no footer, pull-up enabled) so
     * that the reload behaves like the first load.
     */
    private void pageInit()
    {
        currentPageIndex = 1;
        couponInfoArrayList.clear();
        listView.getRefreshableView().removeFooterView(footView);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * 以可选择优惠券的方式打开本页面
     * @param activity
     */
    public static void startThisActivity(Activity activity, LineDetailBaseInfo lineInfo,double totalMoney ,String dateStr,String ticketModel,int buyCount,int taskCode) {
        // Only this entry sets isCanBuy; starting the page without these extras gives the plain
        // list.
        Intent couponIntent = new Intent(activity, CouponListActivity.class);
        couponIntent.putExtra(IsCanBuy, true);
        couponIntent.putExtra(OrderLineId, lineInfo.lineId);
        couponIntent.putExtra(OrderLineCode, lineInfo.lineCode);
        couponIntent.putExtra(OrderPrice,totalMoney);
        couponIntent.putExtra(TicketModel, ticketModel);
        couponIntent.putExtra(DateStrs, dateStr);
        couponIntent.putExtra(BuyNumber,buyCount);
        activity.startActivityForResult(couponIntent, taskCode);
    }

    public void addFootView() {
        // Inflates a new footer on each call and keeps only the latest in footView, which is the
        // one pageInit removes.
        footView = View.inflate(this, R.layout.view_coupon_list_foot, null);
        listView.getRefreshableView().addFooterView(footView);
        TextView tvPastDue = (TextView)footView.findViewById(R.id.tvPastDue);
        tvPastDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(CouponListActivity.this,CouponUnvalidListActivity.class);
            }
        });
    }
}
