/*
 * Lists feedback entries in item_my_feedback rows, each showing a category title, the message and
 * its date. A reply block under each entry falls back to a fixed acknowledgement and the creation
 * time when there is no reply. Rows are reused through a ViewHoder kept in the view's tag, and
 * refreshList swaps the list reference and redraws.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.FeedBack;

import java.util.List;

public class MyFeedBackListAdapter extends BaseAdapter {

	private Context mContext;
	private List<FeedBack> dataList;
	
	public class ViewHoder{
		TextView tvTitle;
		TextView tvDesc;
		TextView tvDate;
		ImageView ivIcon;
		TextView tvDaDaTitle;
		TextView tvDaDaDesc;
		TextView tvDaDaDate;
	}

	public MyFeedBackListAdapter(Context mContext, List<FeedBack> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// The list must be non-null here, since the constructor and refreshList store whatever
		// they are given.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder mHolder;
		if(convertView == null){
			mHolder = new ViewHoder();
			convertView = View.inflate(mContext, R.layout.item_my_feedback, null);
			mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			mHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			
			mHolder.tvDaDaTitle = (TextView) convertView.findViewById(R.id.tvDaDaTitle);
			mHolder.tvDaDaDesc = (TextView) convertView.findViewById(R.id.tvDaDaDesc);
			mHolder.tvDaDaDate = (TextView) convertView.findViewById(R.id.tvDaDaDate);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHoder) convertView.getTag();
		}
        FeedBack info = dataList.get(position);
        // feedbackType values 0 to 6 map to fixed titles; any other value leaves tvTitle as the
        // recycled row had it.
        switch (info.feedbackType) {
		case 0:
			mHolder.tvTitle.setText("其他");
			break;
		case 1:
			mHolder.tvTitle.setText("线路优化");
			break;
		case 2:
			mHolder.tvTitle.setText("功能优化");
			break;
		case 3:
			mHolder.tvTitle.setText("司机服务");	
			break;
		case 4:
			mHolder.tvTitle.setText("车辆配置");
			break;
		case 5:
			mHolder.tvTitle.setText("订单费用");
			break;
		case 6:
			mHolder.tvTitle.setText("订单费用");
			break;
		}
        mHolder.tvDesc.setText(info.content);
		mHolder.tvDate.setText(info.createTimeStr);
		
		// isReply chooses between the reply text and time, and the fixed acknowledgement with the
		// entry's own creation time. Either way the reply date field is always filled.
		mHolder.tvDaDaDesc.setText(info.isReply ? info.replyContent : "感谢您的宝贵建议，我们会第一时间处理；");
		mHolder.tvDaDaDate.setText(info.isReply ? info.replyTimeStr : info.createTimeStr);
		return convertView;
	}
	
	public void refreshList(List<FeedBack> dataList){
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public List<FeedBack> getDataList(){
		return dataList;
	}
}
