/*
 * Feeds a list with two kinds of row, chosen by each item's itemType. Type 1 is a static title
 * row. Type 0 is an ad image loaded by Glide, sized to the screen width minus padding at a 0.4
 * height ratio, and tapping it opens the ad's target URL. Data starts as an empty list and is
 * replaced by setData; clearData empties whatever list is current.
 */
package com.galnero.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.entity.MaybeInterestInfo;
import com.galnero.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：可能感兴趣
 */

public class MaybeInterestAdapter extends BaseAdapter {
	private Activity activity;
	private List<MaybeInterestInfo> maybeInterestInfoList;
	private int adImageWidth;// 广告栏的宽
	private int adImageHeight;// 广告栏的高
	/**
	 * Height is width times this value, so a 1000 px wide ad is 400 px high.
	 */
	public static final float RADIO = 0.4f;// 图片宽高比

	public MaybeInterestAdapter(Activity activity) {
		this.activity = activity;
		maybeInterestInfoList = new ArrayList<MaybeInterestInfo>();
	}

	@Override
	public int getCount() {
		return maybeInterestInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return maybeInterestInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Every item's itemType must therefore be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		MaybeInterestInfo maybeInterestInfo = maybeInterestInfoList.get(position);
		return maybeInterestInfo.itemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final MaybeInterestInfo info = maybeInterestInfoList.get(position);
		ActivityHolder activityHolder;
		switch (type) {
		// The title row is inflated anew on every bind and carries no holder tag.
		case 1:
			convertView=View.inflate(activity, R.layout.item_more_bus_title, null);
			break;
		case 0:
			// The tag check means a recycled title row, which has no ActivityHolder tag, is never
			// reused for an ad.
			if(convertView == null || !(convertView.getTag() instanceof ActivityHolder)) {
				activityHolder = new ActivityHolder();
				convertView = View.inflate(activity, R.layout.item_more_activity, null);
				activityHolder.ivMoreActImg = (ImageView) convertView.findViewById(R.id.ivMoreActImg);
				convertView.setTag(activityHolder);
			} else {
				activityHolder = (ActivityHolder) convertView.getTag();
			}

			if (info != null && info.activityAdInfo != null) {
				setAdImageWidthHeight(activityHolder.ivMoreActImg);
				Glide.with(activity).load(info.activityAdInfo.imageUrl)
					.error(R.drawable.icon_activity_load_error).into(activityHolder.ivMoreActImg);
				activityHolder.ivMoreActImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WebViewActivity.startThisActivity(activity, null, info.activityAdInfo.targetUrl);
					}
				});
			}

			break;
		}
		return convertView;
	}

	public void setData(List<MaybeInterestInfo> list) {
		maybeInterestInfoList = list;
		notifyDataSetChanged();
	}

	public void clearData() {
		// This clears the very list passed to setData, so the caller's list is emptied too.
		maybeInterestInfoList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 设置广告栏适屏
	 */
	private void setAdImageWidthHeight(ImageView imageView) {
		// Computed once on the first call and then cached. For example, a 1080 px screen with 30
		// px padding on each side gives a width of 1020 px and a height of (int)(408 + 0.5) = 408
		// px.
		if (adImageWidth <= 0 || adImageHeight <= 0) {
			int paddingWidth =  (int) (activity.getResources().getDimension(R.dimen.moreBusAdPadding)
				+ activity.getResources().getDimension(R.dimen.moreBusAdPadding));//广告padding的宽度
			adImageWidth = Global.screenWidth - paddingWidth;
			// .4:1的长宽比例
			adImageHeight = (int) (adImageWidth * RADIO + 0.5f);
		}
		// Relies on the inflated layout having given the image layout params; the same cached size
		// is applied on every bind.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = adImageWidth;
		params.height = adImageHeight;
		imageView.setLayoutParams(params);
	}

	static class ActivityHolder{
		ImageView ivMoreActImg;
	}
}
