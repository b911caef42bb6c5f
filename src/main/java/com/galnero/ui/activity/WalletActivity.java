/*
 * Shows the user's wallet summary above a paged list of cash-flow entries. initData starts two
 * requests, one for the summary and one for the first page. Both replies come back to onSuccess or
 * onFailure and are told apart by token. Each page is appended to walletInfoList, which the
 * adapter also displays. pageIndex moves on only when a page returns items, and pull-up loading is
 * switched on once totalCount is positive; onRetryClick resets the paging.
 */
package com.galnero.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.R;
import com.galnero.entity.WalletFlowInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.parser.MyWalletParser;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.WalletFlowParser;
import com.galnero.ui.adapter.WalletAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包界面
 *
 */
@Tag(getTagName = "WalletActivity")
public class WalletActivity extends SecondaryActivity implements UrlHttpListener<String> {

    private static final int REQUEST_MY_WALLET = 12;//获取我的钱包
    private static final int REQUEST_MY_WALLET_FLOW = 13;//获取我的现金流
    private WalletAdapter walletAdapter;
    private PullToRefreshListView listView;
    /**
     * The same list instance is handed to the adapter and refreshed after every change. Item
     * clicks map a list position to adapter index position minus one, so position 3 opens adapter
     * item 2.
     */
    private List<WalletFlowInfo> walletInfoList = new ArrayList<>();

    //分页加载
    public int totalCount;
    /**
     * pageSize is fixed at 20 and pageIndex is 1-based; pageIndex always names the next page to
     * fetch.
     */
    public int pageSize = 20;
    public int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        assignViews();
        initData();
    }

    private void assignViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pull-up stays disabled until a flow reply reports totalCount greater than zero.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void initData() {
        setTitleView("嗒嗒钱包", null);
        walletAdapter = new WalletAdapter(this, walletInfoList);
        listView.setAdapter(walletAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 1) {
                    WalletFlowInfo walletFlowInfo = walletAdapter.getItem(position - 1);
                    BalanceDetailActivity.startThisAcitity(WalletActivity.this, walletFlowInfo);
                }
            }
        });

        // The summary reply decides which layout appears: content on success, error on failure.
        showLoadingLayout();
        requestMyWallet();//获取我的钱包数据
        requestWalletFlow();//获取第一页钱包信息


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //DO NOTHING
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fetches the page that pageIndex currently names.
                requestWalletFlow();
            }
        });
    }

    /**
     * 发送获取钱包数据请求
     */
    public void requestMyWallet() {
        UrlHttpManager.getInstance().getMyWallet(this, REQUEST_MY_WALLET);
    }

    /**
     * 分页获取钱包数据
     */
    public void requestWalletFlow() {
        UrlHttpManager.getInstance().getMyWalletFlow(this, pageSize, pageIndex, REQUEST_MY_WALLET_FLOW);
    }

    @Override
    public void onRetryClick() {
        // Resets paging to page 1 and empties the shared list, leaving one blank WalletFlowInfo at
        // index 0.
        pageIndex = 1;
        showLoadingLayout();
        requestMyWallet();
        requestWalletFlow();

        walletInfoList.clear();
        walletInfoList.add(0, new WalletFlowInfo());
        walletAdapter.refreshList(walletInfoList);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_MY_WALLET:
                if (resultData.isSuccess()) {
                    showContentLayout();
                    MyWalletParser walletParser = (MyWalletParser) resultData.inflater();
                    walletAdapter.setMyWalletParser(walletParser);
                } else {
                    showErrorLayout();
                }
                break;
            case REQUEST_MY_WALLET_FLOW:
                // Called before the result is checked, so the pull indicator stops whether or not
                // the reply succeeded.
                listView.onRefreshComplete();
                if (resultData.isSuccess()) {
                    WalletFlowParser walletFlowParser = (WalletFlowParser) resultData.inflater();
                    totalCount = walletFlowParser.totalCount;
                    if (totalCount > 0) {
                        // Nothing here sets the mode back to DISABLED, so pull-up stays on for the
                        // rest of the activity's life.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                    walletAdapter.setShowEmpty(true);
                    if (walletFlowParser.walletFlowInfoList != null && walletFlowParser.walletFlowInfoList.size() > 0) {
                        walletInfoList.addAll(walletFlowParser.walletFlowInfoList);
                        walletAdapter.refreshList(walletInfoList);
                        // Two full pages of 20 items leave pageIndex at 3. An empty page leaves it
                        // unchanged and shows "no more data" unless it was page 1.
                        pageIndex++;
                    } else {
                        if (pageIndex != 1) {
                            ToastUtil.showShort("没有更多数据");
                        }
                    }
                } else {
                    walletAdapter.setShowEmpty(true);
                }
                break;
        }

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // Any failure stops the refresh indicator. Only a failed summary request switches to the
        // error layout; a failed page just lets the adapter show its empty state.
        listView.onRefreshComplete();
        ToastUtil.showShort("网络异常");
        if (token == REQUEST_MY_WALLET) {
            showErrorLayout();
        } else if (token == REQUEST_MY_WALLET_FLOW) {
            walletAdapter.setShowEmpty(true);
        }
    }

}
