/*
 * Binds address search results into rows that have a title, a description, and a confirm button or
 * check icon. The title highlights the search keyword, either as a case-insensitive substring or
 * through a pinyin prefix of the title. For titles containing "公交站", the description comes from an
 * AMap reverse-geocode lookup cached in detailMap by title; the async callback refreshes the list
 * so the row reads the cache on rebind. Other rows build the description from the city name,
 * district and detail fields. The selected position gets a highlighted background and, depending
 * on canClickStyle, either the confirm button or the check icon.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galnero.R;
import com.galnero.common.utils.CharacterParser;
import com.galnero.entity.AddressInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchAddressAdapter extends BaseAdapter {
	/**
	 * Null until refreshList is called. getCount and getItem guard against null, while getView
	 * relies on only being asked for positions below getCount.
	 */
	private ArrayList<AddressInfo> list;
	private LayoutInflater layoutInflater;
	private String keyword;// 搜索关键字
	/**
	 * -1 marks no selected row.
	 */
	private int selectedPosition = -1;
	/**
	 * Shared across binds: it holds the holder of whichever row was bound most recently. The
	 * geocode callback captures info and does not capture this field.
	 */
	ViewTemp viewTemp;

	private OnClickEvent listener;
	private boolean canClickStyle = true;

	/**
	 * Descriptions for the "公交站" titles, keyed by mainAddress. Entries are never removed, so every
	 * result with the same title shows the same description.
	 */
	private Map<String, String> detailMap = new HashMap<String, String>();
	private Context context;
	/**
	 * The GeocodeSearch of the latest query. Each bind that misses the cache creates a new one with
	 * its own listener.
	 */
	private GeocodeSearch geocoderSearch;

	public SearchAddressAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		geocoderSearch = new GeocodeSearch(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public AddressInfo getItem(int position) {
		return list != null && list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewTemp = new ViewTemp();
			convertView = layoutInflater.inflate(R.layout.item_search_address, null);

			viewTemp.rootLayout = convertView.findViewById(R.id.rootLayout);
			viewTemp.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			viewTemp.descTextView = (TextView) convertView.findViewById(R.id.descTextView);
			viewTemp.tvOk = convertView.findViewById(R.id.tvOk);
			viewTemp.ivChoice = convertView.findViewById(R.id.ivChoice);
			convertView.setTag(viewTemp);
		} else {
			viewTemp = (ViewTemp) convertView.getTag();
		}
		final AddressInfo info = list.get(position);
		// An empty main address shows the fixed placeholder "[位置]" with no highlighting.
		if (StringUtil.isEmptyString(info.mainAddress)) {
			viewTemp.titleTextView.setText("[位置]");
		} else {
			viewTemp.titleTextView.setText(info.mainAddress);
			String titleStr = info.mainAddress;
			if (!StringUtil.isEmptyString(keyword)) {
				SpannableStringBuilder builder = new SpannableStringBuilder(titleStr);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(
						R.color.color_main));

				String pinyin = CharacterParser.getInstance().getSelling(titleStr);

				// The keyword match ignores case. The pinyin check from getSelling is
				// case-sensitive and highlights the shortest prefix whose pinyin covers the
				// keyword. It is used only when the keyword itself does not match.
				int tempForKeyword = -1;
				tempForKeyword = titleStr.toLowerCase().indexOf(keyword.toLowerCase());
				// Example: title "Xidan Road" with keyword "DAN" matches at lowercase index 2, so
				// characters 2 to 5 are coloured.
				if (tempForKeyword != -1 && tempForKeyword + keyword.length() <= titleStr.length()) {
					builder.setSpan(redSpan, tempForKeyword, tempForKeyword + keyword.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (tempForKeyword == -1 && pinyin.startsWith(keyword)) {
					int end = CharacterParser.getInstance().getSellingPrefixEnd(titleStr, keyword.length());
					builder.setSpan(redSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				viewTemp.titleTextView.setText(builder);
			} else {
				viewTemp.titleTextView.setText(titleStr);
			}
		}
		if (TextUtils.isEmpty(info.mainAddress)) {
			viewTemp.descTextView.setText("");
		} else if (info.mainAddress.contains("公交站")) {

			// A cached address is cut just after its first "省". If there is no "省", indexOf
			// returns -1 and substring(0) keeps the whole string. An empty cached value shows an
			// empty description.
			if (detailMap.containsKey(info.mainAddress)) {
				String address = detailMap.get(info.mainAddress);
				address = address.substring(address.indexOf("省") + 1);
				viewTemp.descTextView.setText(address);
			} else {

				// On a cache miss, an async query searches within 200 m. The callback always calls
				// notifyDataSetChanged, so the row is rebound and reads the cache. A null result
				// stores an empty description.
				geocoderSearch = new GeocodeSearch(context);
				geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

					@Override
					public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
						if (regeocodeResult != null) {
							String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
							detailMap.put(info.mainAddress, address);
						} else {
							detailMap.put(info.mainAddress, "");
						}
						notifyDataSetChanged();
					}

					@Override
					public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

					}
				});
				// The query uses the item's own latitude and longitude.
				LatLonPoint latLonPoint = new LatLonPoint(info.latitude, info.longitude);
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0f, // 范围
						GeocodeSearch.AMAP);// 火星坐标系
				geocoderSearch.getFromLocationAsyn(query);
			}

		} else if (TextUtils.isEmpty(info.descAddress) && TextUtils.isEmpty(info.aDName)) {
			viewTemp.descTextView.setText("");
		} else if (TextUtils.isEmpty(info.aDName)) {
			viewTemp.descTextView.setText(info.descAddress);
		} else if (TextUtils.isEmpty(info.descAddress)) {
			viewTemp.descTextView.setText(info.aDName);
		} else if (info.descAddress.equals(info.aDName)) {
			viewTemp.descTextView.setText(MyLocationManager.getInstance().getCityCn(info.cityCode)
					+ info.descAddress);
		} else {
			viewTemp.descTextView.setText(MyLocationManager.getInstance().getCityCn(info.cityCode)
					+ info.aDName + info.descAddress);

		}

		// Unselected rows hide both the button and the icon whichever style is set; only the
		// selected row shows one of them.
		if (selectedPosition == position) {
			viewTemp.rootLayout.setBackgroundResource(R.color.color_f8f8f8);
			if (canClickStyle) {
				viewTemp.tvOk.setVisibility(View.VISIBLE);
				viewTemp.ivChoice.setVisibility(View.GONE);
			} else {
				viewTemp.ivChoice.setVisibility(View.VISIBLE);
				viewTemp.tvOk.setVisibility(View.GONE);
			}
		} else {
			viewTemp.rootLayout.setBackgroundResource(R.drawable.selector_white_gray_item_bg);
			if (canClickStyle) {
				viewTemp.tvOk.setVisibility(View.GONE);
				viewTemp.ivChoice.setVisibility(View.GONE);
			} else {
				viewTemp.ivChoice.setVisibility(View.GONE);
				viewTemp.tvOk.setVisibility(View.GONE);
			}
		}
		// The listener is attached on every bind. The callback receives no position, so the caller
		// must work out which row was confirmed from its own selection state.
		viewTemp.tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}

			}
		});
		return convertView;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged or refreshList to
	 * restyle rows.
	 */
	public void setSelectedPosition(int positon) {
		this.selectedPosition = positon;
	}

	public void refreshList(ArrayList<AddressInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public ArrayList<AddressInfo> getList() {
		return list;
	}

	private class ViewTemp {
		private View rootLayout;
		private TextView titleTextView;
		private TextView descTextView;
		private View ivChoice;
		private View tvOk;
	}

	/**
	 * Unlike setKeyword and setSelectedPosition, this refreshes immediately.
	 */
	public void setCanClickStyle(boolean canClickStyle) {
		this.canClickStyle = canClickStyle;
		this.notifyDataSetChanged();
	}

	public interface OnClickEvent {

		void onClick();

	}

	public void setOnClickEvent(OnClickEvent listener) {
		this.listener = listener;
	}
}
