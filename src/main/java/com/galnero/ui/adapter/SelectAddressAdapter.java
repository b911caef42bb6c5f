/*
 * Shows address search results as a title and a description line. Part of the title is colored
 * when it matches the keyword, either as a case-insensitive substring or as a prefix of the string
 * CharacterParser.getSelling returns for the title. The keyword comes from setKeyword and is read
 * on every bind, so it should be set before refreshList triggers the redraw. refreshList replaces
 * the list reference held, and getList returns it.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.AddressInfo;
import com.galnero.common.utils.CharacterParser;
import com.galnero.utils.StringUtil;

import java.util.ArrayList;

public class SelectAddressAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<AddressInfo>list;
	private String keyword;
	
	public SelectAddressAdapter(Context context) {
		this.context = context;
		layoutInflater  = LayoutInflater.from(context);
	}
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return list == null? 0:list.size();
	}

	@Override
	public AddressInfo getItem(int position) {
		// Returns null for a null list or a position at or past its size.
		return list == null || list.size() <= position? null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTemp viewTemp;
		if(convertView == null){
			viewTemp = new ViewTemp();
			convertView = layoutInflater.inflate(R.layout.item_search_address, null);
			viewTemp.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			viewTemp.descTextView = (TextView) convertView.findViewById(R.id.descTextView);
			convertView.setTag(viewTemp);
		}else{
			viewTemp = (ViewTemp) convertView.getTag();
		}
		AddressInfo info = list.get(position);
		viewTemp.titleTextView.setText(info.mainAddress);
		String titleStr = info.mainAddress;
		// An empty keyword skips all span work and shows the plain title.
		if(!StringUtil.isEmptyString(keyword)) {// 关键字匹配变色部分
            SpannableStringBuilder style = new SpannableStringBuilder(titleStr);
            // One span object serves both matches. Calling setSpan again with the same object
            // moves it, so a pinyin match replaces the substring range.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_2b2b2b));
            String pinyin = CharacterParser.getInstance().getSelling(titleStr);
            // For the title "Central Park" and the keyword "park", both are lowercased, giving
            // index 8 and a span over characters 8 to 12.
            int index = titleStr.toLowerCase().indexOf(keyword.toLowerCase());// 查找除拼音以外所出现的位置
            if(index != -1){// 当index= -1，说明没有汉字符合
            	int endIndex = index + keyword.length();
            	// The span end is checked against the title length before setSpan, so the range
            	// never runs past the title.
            	if(endIndex <= titleStr.length()){
            		style.setSpan(redSpan, index, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            }
            // This prefix test is case-sensitive, unlike the substring test. It colors the first
            // keyword.length() characters of the title itself; for example, a two-letter keyword
            // colors the first two characters.
            if (pinyin.startsWith(keyword)) {// 拼音匹配
            	int endIndex = keyword.length();
            	if(endIndex <= titleStr.length()){
            		style.setSpan(redSpan, 0, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            }
            viewTemp.titleTextView.setText(style);
        } else {
        	viewTemp.titleTextView.setText(titleStr);
        }
		viewTemp.descTextView.setText(info.descAddress);
		return convertView;
	}
	
	private class ViewTemp{
		private TextView titleTextView;
		private TextView descTextView;
	}

	public void refreshList(ArrayList<AddressInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public ArrayList<AddressInfo>getList (){
		return list;
	}
	
}
