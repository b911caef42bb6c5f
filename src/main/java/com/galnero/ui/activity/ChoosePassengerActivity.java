/*
 * Lets the user choose up to a given number of passengers from a list that is either passed in or
 * fetched from the network, and returns the chosen ones in the "passengerList" extra. The
 * selection lives in selectedList, separate from passengerList, and is matched by id, so the
 * adapter marks rows by looking each one up there. A footer row opens the add screen, and each
 * row's edit link records editPosition before opening the edit screen; onActivityResult then
 * appends or replaces the entry and keeps selectedList in step. When the fetched list is empty the
 * add screen opens at once, and its result closes this screen with just the new passenger.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.PassengerInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.PassengerListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 描述：选择旅客界面
 * 如果第一次进来就不存在旅客的话，那么直接进入添加页面，添加完就回传了
 * onActivityResult 中按 requestCode 区分添加还是编辑
 * 
 */
@Tag(getTagName="ChoosePassengerActivity")
public class ChoosePassengerActivity extends SecondaryActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Page size sent with the list request; pageIndex stays 1 in this class, so only the first
	 * page is requested.
	 */
	public static final int PAGE_SIZE = 20;
	
	private static final int REQUEST_GET_PASSENGER_LIST = 1;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell an add
	 * result from an edit result.
	 */
	private static final int RESULT_ADD_PASSENGER = 1;
	private static final int RESULT_EDIT_PASSENGER = 2;
	
	private ListView listView;
	private PassengerAdapter adapter;
	
	//旅客列表
	private ArrayList<PassengerInfo> passengerList = new ArrayList<PassengerInfo>();
	// 已选择的旅客
	private ArrayList<PassengerInfo> selectedList = new ArrayList<PassengerInfo>();
	
	private int pageIndex = 1;
	/**
	 * Most passengers that may be checked; it defaults to -1 when absent, so the check
	 * selectedList.size() >= number is then always true and no row can be checked.
	 */
	private int number;
	/**
	 * Index of the row being edited; -1 means none, and it is reset once the edit result is
	 * applied.
	 */
	private int editPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("选择旅客", null);
		setContentView(R.layout.activity_choose_passenger);
		Intent data = getIntent();
		number = data.getIntExtra("number", -1);
		if (data.hasExtra("selectedList")) {
			selectedList = (ArrayList<PassengerInfo>) data.getSerializableExtra("selectedList");
		}
		if (data.hasExtra("passengerList")) {
			passengerList = (ArrayList<PassengerInfo>) data.getSerializableExtra("passengerList");
		}
		initView();
		initData();
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new PassengerAdapter();
		View addView = LayoutInflater.from(this).inflate(R.layout.view_choose_passenger_add, null);
		// Added before setAdapter; the footer takes the position equal to getCount, which
		// onItemClick turns into null and ignores.
		listView.addFooterView(addView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// 添加
		addView.findViewById(R.id.tvAdd).setOnClickListener(this);
		
		// 底部确认
		findViewById(R.id.tvConfirm).setOnClickListener(this);
	}
	
	private void initData() {
		// 请求旅客列表
		if (passengerList == null || passengerList.size() == 0) {
			showLoadingLayout();
			getPassengerList();
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/** 获取联系人列表 */
	private void getPassengerList() {
		UrlHttpManager.getInstance().getPassengerList(this, pageIndex, PAGE_SIZE, REQUEST_GET_PASSENGER_LIST);
	}
	
	/** 添加联系人 */
	private void startAddPassenger() {
		startActivityForResult(new Intent(this, EditPassengerActivity.class), RESULT_ADD_PASSENGER);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAdd:
			// 添加旅客信息
			startAddPassenger();
			break;
		case R.id.tvConfirm:
			// 底部确认按钮
			Intent intent = new Intent();
			intent.putExtra("passengerList", selectedList);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	@Override
	public void onSuccess(ResultData data, int taskID, int token) {
		switch (token) {
		case REQUEST_GET_PASSENGER_LIST:
			if (data.isSuccess()) {
				showContentLayout();
				PassengerListParser p = (PassengerListParser) data.inflater();
				// An empty list opens the add screen straight away, and the add branch in
				// onActivityResult then finishes this screen because passengerList is still empty.
				if (p.passengerList != null && p.passengerList.size() > 0) {
					passengerList = p.passengerList;
					adapter.notifyDataSetChanged();
				} else {
					// 直接展示添加页
					startAddPassenger();
				}
			} else {
				// Shows the server message, or the default text when it is empty, with the result
				// code in brackets, for example "msg[500]".
				if (!TextUtils.isEmpty(data.getMsg())) {
					setErrorLayoutTextView(data.getMsg() + "[" + data.code + "]");
				} else {
					setErrorLayoutTextView(getResources().getString(R.string.default_error_str) + "[" + data.code + "]");
				}
				showErrorLayout();
			}
			break;
		}
	}
	
	@Override
	public void onFailure(int statusCode, String substring, int taskID, int token, BaseError error) {
		// Failure handling does not check the token, so any failed request shows the error or
		// no-network screen.
		if (error instanceof NetworkError) {
			setErrorLayoutTextView(getResources().getString(R.string.default_nonetwork_str) + "[" + statusCode + "]");
			showNoNetworkLayout();
		} else {
			setErrorLayoutTextView(getResources().getString(R.string.default_error_str) + "[" + statusCode + "]");
			showErrorLayout();
		}
	}
	
	@Override
	public void onRetryClick() {
		initData();
	}
	
	private class PassengerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return passengerList.size();
		}

		@Override
		public PassengerInfo getItem(int position) {
			return passengerList == null ? null : passengerList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView.
			View view = LayoutInflater.from(ChoosePassengerActivity.this).inflate(R.layout.item_passenger_list, null);
			
			View itemRootView = view.findViewById(R.id.itemRootView);
			ImageView checkBox = (ImageView)view.findViewById(R.id.checkBox);
			TextView tvName = (TextView)view.findViewById(R.id.tvName);
			TextView tvIdCard = (TextView)view.findViewById(R.id.tvIdCard);
			TextView tvEdit = (TextView)view.findViewById(R.id.tvEdit);
			final PassengerInfo info = getItem(position);
			
			// 勾选设置
			if (isInSelectedList(info)) {
				checkBox.setSelected(true);
				itemRootView.setBackgroundColor(Color.parseColor("#fdf9f2"));
			} else {
				checkBox.setSelected(false);
				itemRootView.setBackgroundColor(getResources().getColor(R.color.color_white));
			}
			tvName.setText(info.name);
			tvIdCard.setText("身份证号 " + info.idCard);
			tvEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is saved so that onActivityResult knows which row the edited
					// passenger replaces.
					ChoosePassengerActivity.this.editPosition = position;
					EditPassengerActivity.startThisActivity(ChoosePassengerActivity.this, info.id, info.name, info.idCard, info.phone, RESULT_EDIT_PASSENGER);
				}
			});
			return view;
		}
	
	}

	// 判断在已选择列表中是否存在
	private boolean isInSelectedList(PassengerInfo info) {
		boolean result = false;
		if (selectedList != null) {
			for (PassengerInfo itemInfo : selectedList) {
				// Equality is by the id field, not by object, because selected entries may be
				// separate copies of list entries.
				if (itemInfo.id == info.id) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	// 从结果中移除
	private void removeFromSelectedList(PassengerInfo info) {
		if (selectedList != null) {
			// Searches from the end and removes only the first match found.
			for (int i = selectedList.size() - 1; i >= 0; i--) {
				PassengerInfo itemInfo = selectedList.get(i);
				if (itemInfo.id == info.id) {
					selectedList.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * 编辑成功，同步已选列表里面的Info值
	 * @param info 编辑的结果
	 * @return 是否找到进行更新
	 */
	private boolean updateInSelectedList(PassengerInfo info) {
		boolean result = false;
		if (selectedList != null) {
			// Replaces the matching selected entry, so the returned selection carries the edited
			// details.
			for (int i = selectedList.size() - 1; i >= 0; i--) {
				PassengerInfo itemInfo = selectedList.get(i);
				if (itemInfo.id == info.id) {
					selectedList.set(i, info);
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the footer get position == getCount and produce null, so nothing happens.
		PassengerInfo info = position < adapter.getCount() ? adapter.getItem(position) : null;
		if (info != null) {
			boolean isChecked = isInSelectedList(info);
			if (isChecked) {
				removeFromSelectedList(info);
			} else {
				// 添加到选中列表
				// 勾选 判断是否可以选择，已选满所需旅客数量时不可以选
				if (selectedList.size() >= number) {
					ToastUtil.showShort("当前仅需选择" + number + "位旅客信息");
					return;
				}
				
				if (selectedList == null) {
					selectedList = new ArrayList<PassengerInfo>();
				}
				selectedList.add(info);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加联系人结果回传
		if (requestCode == RESULT_ADD_PASSENGER) {
			// An empty list means the add screen was the first thing shown. A successful add
			// returns a one-element list; otherwise the add screen's result code and data are
			// passed on, and either way this screen finishes.
			if (passengerList == null || passengerList.size() == 0) {
				if (resultCode == Activity.RESULT_OK) {
					// 添加成功
					PassengerInfo passengerInfo = (PassengerInfo) data.getSerializableExtra("passenger");
					Intent intent = new Intent();
					ArrayList<PassengerInfo> list = new ArrayList<PassengerInfo>();
					list.add(passengerInfo);
					intent.putExtra("passengerList", list);
					setResult(Activity.RESULT_OK, intent);
				} else {
					setResult(resultCode,data);
				}
				finish();
			} else {
				if (resultCode == Activity.RESULT_OK) {
					// 添加成功
					PassengerInfo passengerInfo = (PassengerInfo) data.getSerializableExtra("passenger");
					if (passengerList == null) {
						passengerList = new ArrayList<PassengerInfo>();
					}
					passengerList.add(passengerInfo);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == RESULT_EDIT_PASSENGER) {
			// Applies only while editPosition still points inside the list, guarding against a
			// stale or unset index.
			if (resultCode == Activity.RESULT_OK && editPosition >= 0 && passengerList != null && passengerList.size() > editPosition) {
				PassengerInfo passengerInfo = (PassengerInfo) data.getSerializableExtra("passenger");
				passengerList.set(editPosition, passengerInfo);
				editPosition = -1;
				adapter.notifyDataSetChanged();
				updateInSelectedList(passengerInfo);
			}
		}
	}
	
	/**
	 * 启动选择旅客信息
	 * @param activity 引起Activity
	 * @param passengerList 需要展示的联系人列表，为空时从网络获取
	 * @param selectedList 已选中的联系人列表
	 * @param number 旅客数量
	 * @param requestCode 请求码，需要在onActivityResult判断resultCode进行回传信息处理如：Activity.RESULT_OK
	 */
	public static void startThisActivityForResult(Activity activity, ArrayList<PassengerInfo> passengerList, ArrayList<PassengerInfo> selectedList, int number, int requestCode) {
		Intent intent = new Intent(activity, ChoosePassengerActivity.class);
		// Empty lists are not put in the intent, so onCreate keeps its defaults: it fetches from
		// the network and starts with no selection.
		if (passengerList != null && passengerList.size() > 0) {
			intent.putExtra("passengerList", passengerList);
		}
		if (selectedList != null && selectedList.size() > 0) {
			intent.putExtra("selectedList", selectedList);
		}
		intent.putExtra("number", number);
		activity.startActivityForResult(intent, requestCode);
	}
}
