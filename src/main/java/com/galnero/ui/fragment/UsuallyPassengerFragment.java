/*
 * Shows the user's saved passengers in a list and lets them add, edit or delete entries. initData
 * shows the loading state and requests the list from UrlHttpManager; the fragment receives the
 * reply through onSuccess or onFailure, where the token tells the list request apart from a
 * delete. Add and edit go through EditPassengerActivity, and their results are written straight
 * into the adapter's list instead of reloading it. The shared field editPosition ties a tapped row
 * to the later delete response or edit result, so it must be set before either request starts.
 */
package com.galnero.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.PassengerInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.PassengerListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.EditPassengerActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;

public class UsuallyPassengerFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener {

    public static final String TAG = UsuallyPassengerFragment.class.getName();

    private View contentLayout;
    private View loadingLayout;
    private View noDataLayout;
    private View errorLayout;
    private ListView listView;
    private PassengerAdapter adapter;
    private TextView tvNoDataAndGotoAdd;

    private AnimationDrawable loadingAnim;

    /**
     * Index of the row whose edit or delete button was tapped last; the delete response and the
     * edit result both use it to find the entry to remove or replace.
     */
    private int editPosition = 1;

    /**
     * The RESULT_ constants are request codes for startActivityForResult, and the REQUEST_
     * constants are tokens for UrlHttpManager callbacks; their values overlap, but the two groups
     * are never compared with each other.
     */
    private static final int RESULT_ADD_PASSENGER = 0;
    private static final int RESULT_EDIT_PASSENGER = 1;
    private static final int REQUEST_PASSENGER_LIST = 0;
    private static final int REQUEST_DEL_PASSENGER = 1;

    public static UsuallyPassengerFragment newInstance() {
        UsuallyPassengerFragment frag = new UsuallyPassengerFragment();

        return frag;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_usually_passenger, null);
        findView(view);
        return view;
    }

    private void findView(View view) {
        contentLayout = view.findViewById(R.id.contentLayout);
        errorLayout = view.findViewById(R.id.errorLayout);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        TextView noDataTextView = (TextView) noDataLayout.findViewById(R.id.noDataTextView);
        tvNoDataAndGotoAdd = (TextView) view.findViewById(R.id.tvNoDataAndGotoAdd);

        noDataTextView.setText("您还没有常用旅客信息");

        ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        // The cast assumes the loading image's drawable is an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new PassengerAdapter();
        listView.setAdapter(adapter);
        // The retry and add buttons share the fragment's onClick, which tells them apart by view
        // id.
        errorLayout.findViewById(R.id.retryBtn).setOnClickListener(this);
        view.findViewById(R.id.addPassenger).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Loading is shown first, and one of the success, empty or error states replaces it when
        // the callback arrives.
        showLoadingLayout();
        requestPassengerList();
    }

    private void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        tvNoDataAndGotoAdd.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    private void showLoadingLayout() {
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        tvNoDataAndGotoAdd.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // start() is posted to the view's queue so it runs after the layout becomes visible rather
        // than during this call.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
    }

    private void showErrorLayout() {
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        tvNoDataAndGotoAdd.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    /**
     * Unlike the error state, contentLayout stays visible here, so the no-data message and the add
     * prompt appear inside it.
     */
    private void showNoDataLayout() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.VISIBLE);
        tvNoDataAndGotoAdd.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    private void requestPassengerList() {
        UrlHttpManager.getInstance().getPassengerList(this, 1, 20, REQUEST_PASSENGER_LIST);
    }

    private void delPassenger(long id) {
        UrlHttpManager.getInstance().delPassengerInfo(this, id, REQUEST_DEL_PASSENGER);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("from", TAG);

        switch (v.getId()) {
            case R.id.addPassenger:
                // The new passenger comes back in onActivityResult under RESULT_ADD_PASSENGER.
                startActivityForResult(new Intent(getActivity(), EditPassengerActivity.class), RESULT_ADD_PASSENGER);
                StatisticsUtils.handlerStatistics("add_traveler");
                break;
            case R.id.retryBtn:
                // Retry repeats the full first load: loading state, then a new list request.
                initData();
                break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_PASSENGER_LIST:
                if (resultData.isSuccess()) {
                    PassengerListParser p = (PassengerListParser) resultData.inflater();
                    // A null or empty list counts as no data; otherwise the adapter keeps the
                    // parser's own list object, which later edits and deletes change in place.
                    if (p.passengerList == null || p.passengerList.size() == 0) {
                        showNoDataLayout();
                    } else {
                        showContentLayout();
                        adapter.refreshList(p.passengerList);
                    }
                } else {
                    showErrorLayout();
                }
                break;
            case REQUEST_DEL_PASSENGER:
                // The progress dialog opened by the delete confirmation is closed whether or not
                // the server reports success.
                dismissDialog();
                if (resultData.isSuccess()) {
                    // getItem returns null when editPosition is past the end, so nothing is
                    // removed in that case; for example, with 3 rows and editPosition 1, the
                    // second row is removed and 2 remain.
                    if (adapter.getItem(editPosition) != null) {
                        ArrayList<PassengerInfo> list = adapter.getList();
                        list.remove(editPosition);
                        adapter.refreshList(list);

                        // Removing the last row switches to the no-data state, which also shows
                        // the add prompt.
                        if (list.size() == 0) {
                            showNoDataLayout();
                        }
                    }

                    ToastUtil.showShort("删除成功");
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case REQUEST_PASSENGER_LIST:
                showErrorLayout();
                break;
            case REQUEST_DEL_PASSENGER:
                dismissDialog();
                break;
        }
        // Both request kinds show the same toast with the HTTP response code after their own state
        // handling.
        ToastUtil.showShort("网络错误，错误码：" + responseCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_ADD_PASSENGER) {
            if (resultCode == Activity.RESULT_OK) {
                // The content state is forced because the list may have been empty before, and
                // showContentLayout hides the no-data message.
                showContentLayout();
                // The editor is expected to return the saved PassengerInfo as the "passenger"
                // extra whenever it reports RESULT_OK.
                PassengerInfo passengerInfo = (PassengerInfo) data.getSerializableExtra("passenger");
                adapter.addItem(passengerInfo);
            }
        } else if (requestCode == RESULT_EDIT_PASSENGER) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<PassengerInfo> passengerList = adapter.getList();
                // The size check keeps set() from throwing when editPosition is out of range.
                // After a replacement, editPosition is reset to -1 so the same index is not reused
                // by accident.
                if (passengerList != null && passengerList.size() > editPosition) {
                    PassengerInfo passengerInfo = (PassengerInfo) data.getSerializableExtra("passenger");
                    passengerList.set(editPosition, passengerInfo);
                    editPosition = -1;
                    adapter.refreshList(passengerList);
                }
            }

        }
    }

    /**
     * The adapter holds the mutable list the fragment reads and changes through getList,
     * refreshList and addItem; each change ends with notifyDataSetChanged.
     */
    private class PassengerAdapter extends BaseAdapter {
        private ArrayList<PassengerInfo> passengerList;

        public PassengerAdapter() {
            passengerList = new ArrayList<PassengerInfo>();
        }

        @Override
        public int getCount() {
            // A null list, which refreshList allows, counts as zero rows.
            return passengerList == null ? 0 : passengerList.size();
        }

        @Override
        public PassengerInfo getItem(int position) {
            return passengerList != null && passengerList.size() > position ? passengerList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so an id changes when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_usually_passenger_list, null);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            TextView tvIdCard = (TextView) view.findViewById(R.id.tvIdCard);
            TextView tvEdit = (TextView) view.findViewById(R.id.tvEdit);
            TextView tvDel = (TextView) view.findViewById(R.id.tvDel);

            // ListView asks only for positions below getCount, so info is non-null here.
            final PassengerInfo info = getItem(position);
            tvName.setText(info.name);
            tvIdCard.setText("身份证号 " + info.idCard);

            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored before the editor opens so onActivityResult knows
                    // which entry to replace.
                    editPosition = position;
                    EditPassengerActivity.startThisActivity(UsuallyPassengerFragment.this, info.id, info.name, info.idCard,
                            info.phone, RESULT_EDIT_PASSENGER);
                }
            });

            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is recorded when delete is tapped, and the delete response
                    // later removes the entry at that index.
                    editPosition = position;
                    CustomDialog.showDialog(getActivity(), "删除", "是否删除" + info.name + "的信息?", "确定", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // This progress dialog stays open until onSuccess or onFailure
                                    // calls dismissDialog for the delete token.
                                    showProgressDialog("删除中，请稍候...");
                                    delPassenger(info.id);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            });

            return view;
        }


        /**
         * The adapter stores the given reference rather than a copy, so callers that pass back the
         * list from getList after changing it see their changes shown.
         */
        public void refreshList(ArrayList<PassengerInfo> passengerList) {
            this.passengerList = passengerList;
            notifyDataSetChanged();
        }

        /**
         * A null item is ignored, and a list set to null by refreshList is recreated before the
         * append.
         */
        public void addItem(PassengerInfo item) {
            if (item != null) {
                if (passengerList == null) {
                    passengerList = new ArrayList<PassengerInfo>();
                }

                passengerList.add(item);
                notifyDataSetChanged();
            }
        }

        /**
         * Returns the live backing list, so changes made by the caller show up after the next
         * notifyDataSetChanged.
         */
        public ArrayList<PassengerInfo> getList() {
            return passengerList;
        }
    }
}
