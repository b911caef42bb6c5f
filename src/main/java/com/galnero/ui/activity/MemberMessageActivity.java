/*
 * Shows the system message list page by page: pulling up loads the next page, and the layout's
 * pull-down starts over. Each request carries lastMsgId, which starts at 0 and is replaced by the
 * parser's lastMsgId after each non-empty page. Items from that page are appended to
 * memberMessageList, the list the adapter shows. A reply under TOKEN_MEMBER_MESSAGE picks the
 * content, no-data or error layout, and an empty page after earlier items turns pull-up off until
 * the next pull-down. Tapping an item with a URL opens that URL in WebViewActivity.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.R;
import com.galnero.entity.MemberMessageInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.MemberMessageParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.MemberMessageAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;

/***
 * @类说明 系统消息列表
 */
@Tag(getTagName = "MemberMessageActivity")
public class MemberMessageActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, PullDownRefreshLayout.OnPullDownListener{

    /**
     * Tags list requests, so onSuccess and onFailure only react to replies carrying this token.
     */
    private static final int TOKEN_MEMBER_MESSAGE = 1;

    private PullToRefreshListView listView;

    private MemberMessageAdapter memberMessageAdapter;
    /**
     * Paging cursor. 0 asks for the first page.
     */
    private int lastMsgId = 0;
    /**
     * The adapter is given this same instance. Pages are appended to it, and pullDownRefresh
     * clears it in place.
     */
    private ArrayList<MemberMessageInfo> memberMessageList = new ArrayList<MemberMessageInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_message_list);
        setTitleView("系统消息", null);
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        // Only pull-from-end is handled by this list. Pull-down goes through
        // PullDownRefreshLayout, set up by setPullDownRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        memberMessageAdapter = new MemberMessageAdapter(this, memberMessageList);
        listView.setAdapter(memberMessageAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        setPullDownRefresh(true, this);
        setSpecialScrollView(listView);

        showLoadingLayout();
        requestMemberMessage();
        // Replies to this request come back under token 100, which no branch in onSuccess or
        // onFailure matches, so they change no layout here.
        requestCleanCount();
    }


    public void requestMemberMessage() {
        UrlHttpManager.getInstance().getMemberMessageList(this, lastMsgId, TOKEN_MEMBER_MESSAGE);
    }

    public void requestCleanCount() {
        UrlHttpManager.getInstance().getCleanCounts(this, "2", 100);
    }

    @Override
    public void onRetryClick() {
        // Retry resends with the current lastMsgId, so after a later page fails it asks for that
        // same page again.
        showLoadingLayout();
        requestMemberMessage();
    }


    @Override
    public void onSuccess(ResultData result, int taskId, int token) {
        if (token == TOKEN_MEMBER_MESSAGE) {
            // Both refresh indicators are stopped on every reply for this token, whichever gesture
            // started the request.
            onStopPullDownRefresh();
            listView.onRefreshComplete();
            if (result.isSuccess()) {
                MemberMessageParser parser = (MemberMessageParser) result.mParser;
                // An empty page shows the no-data layout when nothing is loaded yet. Otherwise it
                // turns pull-up off and shows a toast.
                if (parser.memberMessageInfoList.size() == 0) {
                    if (memberMessageList.size() == 0) {
                        showNoDataLayout();
                        setNoDataLayoutTextView("暂无数据");
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        ToastUtil.showShort("没有更多数据");
                    }
                } else {
                    showContentLayout();
                    memberMessageList.addAll(parser.memberMessageInfoList);
                    // The cursor moves forward only on a non-empty page.
                    lastMsgId = parser.lastMsgId;
                    memberMessageAdapter.setArrayList(memberMessageList);
                    memberMessageAdapter.notifyDataSetChanged();
                }
            } else {
                // A server error swaps the whole list for the error layout, even when items are
                // already shown.
                setErrorLayoutTextView(result.getMsg() + "[" + result.code + "]");
                showErrorLayout();
            }
        }

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        if (token == TOKEN_MEMBER_MESSAGE) {
            // responseCode 0 gets a fixed message. Other codes show errorDesc and the code, for
            // example "Timeout" with 504 gives a second line "Timeout[504]".
            if (responseCode == 0) {
                showErrorLayout();
                setErrorLayoutTextView("网络发生异常");
            } else {
                showErrorLayout();
                setErrorLayoutTextView("网络错误" + '\n' + errorDesc + "[" + responseCode + "]");
            }
            onStopPullDownRefresh();
            listView.onRefreshComplete();
        }
    }

    /**
     * Left empty because pull-from-start is never enabled on this list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void pullDownRefresh() {
        // The cursor and list are reset first so the reply fills from the first page instead of
        // being appended to old items.
        lastMsgId = 0;
        memberMessageList.clear();
        memberMessageAdapter.setArrayList(memberMessageList);
        memberMessageAdapter.notifyDataSetChanged();
        // Pull-up is turned back on, because an earlier empty page may have disabled it.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        requestMemberMessage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the next page with the current lastMsgId. The reply is appended in onSuccess.
        requestMemberMessage();
    }

    public static void startThisActivity(Activity activity, ArrayList<MemberMessageInfo> memberMessageInfos) {
        Intent mIntent = new Intent(activity, MemberMessageActivity.class);
        mIntent.putExtra("list", memberMessageInfos);
        activity.startActivity(mIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted from the position, so with one header a tap at position 1
        // reads adapter item 0.
        int pos = position - listView.getRefreshableView().getHeaderViewsCount();
        MemberMessageInfo memberMessageInfo = memberMessageAdapter.getItem(pos);
        // Items without a URL do nothing when tapped.
        if (memberMessageInfo != null && !TextUtils.isEmpty(memberMessageInfo.getUrl())) {
            WebViewActivity.startThisActivity(this, "", memberMessageInfo.getUrl());
        }
    }
}
