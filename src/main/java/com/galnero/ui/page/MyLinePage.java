/*
 * Shows one of three paged lists, chosen by the flag given at construction: lines applied for
 * opening, lines the member started, or the member's presale lines. initData, pull-up, retry and
 * pull-down refresh all branch on the same flag to one request method. Each request passes its
 * flag constant as the token, so onSuccess can tell which list a reply belongs to. Each list keeps
 * its own page index, adapter and backing list: a first-page reply replaces the adapter, a later
 * page is appended, and the index advances after each non-empty success. Layout switching is
 * delegated to the context, which must be a MyLineActivity.
 */
package com.galnero.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.R;
import com.galnero.entity.LineInfo;
import com.galnero.entity.MemberPreSellLineInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.MemberPreSellInfoParser;
import com.galnero.network.parser.MyLineListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.MyLineActivity;
import com.galnero.ui.activity.PreSellLineDetailActivity;
import com.galnero.ui.adapter.MyLinePageAdapter;
import com.galnero.ui.adapter.PreSellPageAdapter;
import com.galnero.ui.base.BasePage;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.util.List;

public class MyLinePage extends BasePage implements UrlHttpListener<String>, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AdapterView.OnItemClickListener, PullDownRefreshLayout.OnPullDownListener {
    private View view;
    public static final  int REQUEST_OPEN=0;//申请开通
    public static final  int ME_START=1;//我的发起
    public static final  int PRE_SELL=2;//我的预售
    private PullToRefreshListView listView;
    /**
     * Sent as the page size for all three lists.
     */
    private int pageSize = 20;
    /**
     * Next page to request for each list, starting at 1; it is incremented only after a successful
     * non-empty reply, so a failed load asks for the same page again on the next pull-up.
     */
    private int requestOpenPageIndex = 1;
    private int meStartPageIndex = 1;
    private int preSellPageIndex = 1;
    private MyLinePageAdapter requestOpenAdapter;
    private MyLinePageAdapter meStartAdapter;
    private PreSellPageAdapter preSellAdapter;
    /**
     * These lists are the ones handed to the adapters: later pages are appended into them in
     * place, and onItemClick reads items from them.
     */
    private List<LineInfo> requestOpenLineList;
    private List<LineInfo> meStartLineList;
    private List<MemberPreSellLineInfo> memberPreSellLineInfoArrayList;
    private UrlHttpManager httpManager;
    private PullDownRefreshLayout contentParentLayout;
    /**
     * Decides which list this page loads and shows; a value outside 0 to 2 makes initData,
     * onPullUpToRefresh and onItemClick do nothing.
     */
    public int flag;////0 申请开通 、1 我的发起、2 我的预售

    public MyLinePage(Context mContext, int flag) {
        super(mContext);
        this.flag=flag;
    }

    @Override
    public View initView() {
        // The inflated root is kept so findView can look up the list and the outer pull-down
        // layout inside it.
        view = View.inflate(mContext, R.layout.page_my_line, null);
        findView();
        return view;
    }

    /**
     * 寻找控件
     */
    private void findView() {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        httpManager = UrlHttpManager.getInstance();
        // Only pull-from-end (load more) is enabled on the list itself; pull-down refresh comes
        // from the wrapping PullDownRefreshLayout, which calls back pullDownRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        contentParentLayout = (PullDownRefreshLayout) view.findViewById(R.id.contentParentLayout);
        contentParentLayout.setContentLayout(listView);
        contentParentLayout.setOnPullDownListener(this);
    }



    @Override
    public void initData() {
        if(flag==REQUEST_OPEN) {
            requestMyLineTypeRequestOpen();
        }else if(flag==ME_START){
            requestMyLineTypeMeStart();
        }else if(flag==PRE_SELL){
            requestMemberPreSell();
        }

    }

    /***
     * 申请开通
     */
    public void requestMyLineTypeRequestOpen() {
        // The last argument is the token read back in onSuccess. The list type "1" differs from
        // the "2" used for ME_START.
        httpManager.myLineList(this, "1", "" + pageSize, "" + requestOpenPageIndex, REQUEST_OPEN);
    }

    /***
     * 我的发起
     */
    public void requestMyLineTypeMeStart(){
        httpManager.myLineList(this, "2", "" + pageSize, "" + meStartPageIndex, ME_START);
    }

    /***
     * 预发售
     */
    public void requestMemberPreSell(){
        // The presale list uses its own request and parser (MemberPreSellInfoParser) and takes no
        // list-type argument.
        httpManager.getMemberPreSellList(this, "" + pageSize, "" + preSellPageIndex, PRE_SELL);
    }
    /**
     * Branches on the token that was passed with the request. A total count of 0 turns off
     * load-more and shows the no-data view; otherwise it shows the content layout and loads or
     * appends rows. For example, after pages 1 and 2 have loaded the index is 3, so the next
     * pull-up fetches page 3 and its items are added to the same list.
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_OPEN:
                if (resultData.isSuccess()) {
                    MyLineListParser myLineP = (MyLineListParser) resultData.mParser;
                    if (myLineP.totalCount == 0) {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        showNoDataLayout();
                    } else {
                        showContentLayout();
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        // The adapter is rebuilt when the index is 1, so a retry or pull-down
                        // refresh replaces the earlier rows instead of appending to them.
                        if (requestOpenAdapter == null || requestOpenPageIndex == 1) {
                            requestOpenLineList = myLineP.lineList;
                            requestOpenAdapter = new MyLinePageAdapter(mContext,  requestOpenLineList);
                            listView.setAdapter(requestOpenAdapter);
                        } else {
                            requestOpenLineList.addAll(myLineP.lineList);
                            requestOpenAdapter.refreshListView( requestOpenLineList);
                        }
                        requestOpenPageIndex++;
                    }
                } else {
                    // A non-success result on a later page leaves the rows already shown in place;
                    // only a first-page failure switches to the error layout.
                    if (requestOpenAdapter == null || requestOpenPageIndex == 1) {
                        showErrorLayout();
                    }
                }
                break;
            case ME_START:
                if (resultData.isSuccess()) {
                    MyLineListParser myLineP = (MyLineListParser) resultData.mParser;
                    if (myLineP.totalCount == 0) {
                        showNoDataLayout();
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        showContentLayout();
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        if (meStartAdapter == null || meStartPageIndex == 1) {
                            meStartLineList = myLineP.lineList;
                            meStartAdapter = new MyLinePageAdapter(mContext, meStartLineList);
                            listView.setAdapter(meStartAdapter);
                        } else {
                            meStartLineList.addAll(myLineP.lineList);
                            meStartAdapter.refreshListView( meStartLineList);
                        }
                        meStartPageIndex++;
                    }
                } else {
                    if (meStartAdapter == null || meStartPageIndex == 1) {
                        showErrorLayout();
                    }
                }
                break;
            case PRE_SELL:
                if(resultData.isSuccess()){
                    MemberPreSellInfoParser preSellInfoParser =(MemberPreSellInfoParser)resultData.mParser;
                    if(preSellInfoParser.totalCount==0){
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        showNoDataLayout();
                    }else{
                        showContentLayout();
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        if (preSellAdapter == null || preSellPageIndex == 1) {
                            memberPreSellLineInfoArrayList = preSellInfoParser.lineList;
                            preSellAdapter = new PreSellPageAdapter(mContext, memberPreSellLineInfoArrayList);
                            listView.setAdapter(preSellAdapter);
                        } else {
                            memberPreSellLineInfoArrayList.addAll(preSellInfoParser.lineList);
                            preSellAdapter.refreshListView( memberPreSellLineInfoArrayList);
                        }
                        preSellPageIndex++;
                    }

                }else{
                    if(preSellAdapter==null || preSellPageIndex==1){
                        showErrorLayout();
                    }
                }
                break;
        }
        // Both refresh indicators are stopped after every reply, whichever gesture started the
        // request.
        listView.onRefreshComplete();
        contentParentLayout.onStopPullDownRefresh();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // Unlike a non-success result in onSuccess, a transport failure shows the error layout
        // even when earlier pages are on screen, and it leaves the page index unchanged. The
        // network toast appears only when no connection is detected.
        if (!Utils.isNetworkConnected(mContext)) {
            ToastUtil.showShort(R.string.network_error_msg);
        }
        listView.onRefreshComplete();
        contentParentLayout.onStopPullDownRefresh();
        showErrorLayout();
    }

    /**
     * Left empty because the list's mode never includes pull from start; pull-down refresh arrives
     * through pullDownRefresh instead.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page at the current index, which onSuccess has already moved past the last
        // page loaded.
        if(flag==REQUEST_OPEN){
            requestMyLineTypeRequestOpen();
        }else if(flag==ME_START){
            requestMyLineTypeMeStart();
        }else if(flag==PRE_SELL){
            requestMemberPreSell();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry resets the index to 1, so the reply rebuilds the adapter rather than appending
            // to stale rows.
            case R.id.retryBtn://重试
                if(flag==REQUEST_OPEN){
                    requestOpenPageIndex=1;
                    requestMyLineTypeRequestOpen();
                }else if(flag==ME_START){
                    meStartPageIndex=1;
                    requestMyLineTypeMeStart();
                }else if(flag==PRE_SELL){
                    preSellPageIndex=1;
                    requestMemberPreSell();
                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The backing-list index is position minus one, so position 1 reads item 0.
        if(flag==REQUEST_OPEN){
            LineInfo info=requestOpenLineList.get(position-1);
        }else if(flag==ME_START){
            LineInfo info1=meStartLineList.get(position-1);
        }else if(flag==PRE_SELL){
            MemberPreSellLineInfo memberPreSellLineInfo=memberPreSellLineInfoArrayList.get(position-1);
            PreSellLineDetailActivity.startThisActivity(mContext,memberPreSellLineInfo,null,false);
        }
    }

    //设置布局
    public void showContentLayout(){
        ((MyLineActivity)mContext).showContentLayout();
        ((MyLineActivity)mContext).setResulView();
    }



    //设置布局 失败
    public void showErrorLayout(){((MyLineActivity)mContext).showErrorLayout();}

    //设置布局 无数据
    public void showNoDataLayout() {
        ((MyLineActivity)mContext).showContentLayout();
        ((MyLineActivity)mContext).setNoDataView();
    }
    /**
     * Called by the outer PullDownRefreshLayout when the user pulls down; reloads the current list
     * from its first page.
     */
    @Override
    public void pullDownRefresh() {
       initFist();
    }
    /**
     * Resets the current list's index to 1 before requesting, so the reply replaces the adapter
     * and its rows.
     */
    public void  initFist(){
        if(flag==REQUEST_OPEN){
            requestOpenPageIndex=1;
            requestMyLineTypeRequestOpen();
        }else if(flag==ME_START){
            meStartPageIndex=1;
            requestMyLineTypeMeStart();
        }else if(flag==PRE_SELL){
            preSellPageIndex=1;
            requestMemberPreSell();
        }
    }
}
