/*
 * Lists address search results in a ListView with two row kinds, chosen by itemType: address rows
 * and a fixed prompt row that suggests picking on the map. Address rows show an icon chosen by
 * addressType, a title with the search keyword highlighted, a secondary line built from the
 * address fields, and a confirm button only at the selected position. For titles containing the
 * bus-stop text, the secondary line comes from an AMap reverse-geocode lookup. That result is
 * cached in detailMap by title and appears on the next redraw. setKeyword and setSelectedPosition
 * only store their values, so the caller must refresh the list for them to show.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galnero.R;
import com.galnero.common.utils.CharacterParser;
import com.galnero.entity.AddressInfo;
import com.galnero.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryAddressAdapter extends MyBaseAdapter<AddressInfo> {

    /**
     * These are the view type values. ListView needs each value to be below getViewTypeCount,
     * which is the length of ITEM_TYPE_ARR, that is 2.
     */
    private static final int TYPE_ADDRESS = 0;
    private static final int TYPE_MORE = 1;
    private static final int[] ITEM_TYPE_ARR = new int[]{
            TYPE_ADDRESS,
            TYPE_MORE
    };
    private OnClickEvent listener;
    private String keyword;
    /**
     * Maps a bus-stop title to the full address returned by reverse geocoding. Entries are never
     * removed, so the cache lives as long as the adapter.
     */
    private Map<String, String> detailMap = new HashMap<>();
    private GeocodeSearch geocoderSearch;
    /**
     * -1 means no row shows its confirm button.
     */
    private int selectedPosition = -1;

    public QueryAddressAdapter(Context mContext, List<AddressInfo> dataList) {
        super(mContext, dataList);
        geocoderSearch = new GeocodeSearch(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // With no list, this falls back to the base adapter. Otherwise itemType 1 means the prompt
        // row and any other value means an address row.
        if (dataList == null) {
            return super.getItemViewType(position);
        } else {
            AddressInfo info = getItem(position);
            return info.itemType == 1 ? TYPE_MORE : TYPE_ADDRESS;
        }
    }

    @Override
    public int getViewTypeCount() {
        if (dataList == null) {
            return super.getViewTypeCount();
        } else {
            return ITEM_TYPE_ARR.length;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_MORE) {
            MoreHolder mHolder;
            if (convertView == null) {
                mHolder = new MoreHolder();
                convertView = View.inflate(mContext, R.layout.item_query_more, null);
                mHolder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
                convertView.setTag(mHolder);
            } else {
                mHolder = (MoreHolder) convertView.getTag();
            }
            // The prompt text is fixed, so this row does not depend on the item's data.
            String msg = "没有合适的？试试地图选址";
            mHolder.tvMore.setText(Html.fromHtml(msg));
        } else {
            AddressHolder mHolder;
            if (convertView == null) {
                mHolder = new AddressHolder();
                convertView = View.inflate(mContext, R.layout.item_query_address, null);
                mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                mHolder.tvMainAddress = (TextView) convertView.findViewById(R.id.tvMainAddress);
                mHolder.tvDescAddress = (TextView) convertView.findViewById(R.id.tvDescAddress);
                mHolder.tvConfirm = (TextView) convertView.findViewById(R.id.tvConfirm);
                convertView.setTag(mHolder);
            } else {
                mHolder = (AddressHolder) convertView.getTag();
            }
            final AddressInfo info = dataList.get(position);
            // addressType 1 picks the address icon; every other value picks the location icon.
            if (info.addressType == 1) {
                mHolder.ivIcon.setImageResource(R.drawable.icon_query_address);
            } else {
                mHolder.ivIcon.setImageResource(R.drawable.icon_query_location);
            }
            if (TextUtils.isEmpty(info.mainAddress)) {
                // An empty title shows a fixed placeholder with no highlight.
                mHolder.tvMainAddress.setText("[位置]");
            } else {
                mHolder.tvMainAddress.setText(info.mainAddress);
                String titleStr = info.mainAddress;
                if (!StringUtil.isEmptyString(keyword)) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder(titleStr);
                    // 设置高亮样式一
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_main));
                    // py is CharacterParser.getSelling of the title. A prefix match on it
                    // highlights the leading title characters whose spelling it covers.
                    String py = CharacterParser.getInstance().getSelling(titleStr);
                    // Example: with title "Nanjing Road" and keyword "road", the lowercased index
                    // is 8 and end is 12, so "Road" is colored with the main color.
                    int start = titleStr.toLowerCase().indexOf(keyword.toLowerCase());
                    if (start != -1) {
                        // 如果start为-1，表示没有相应的子字符串
                        int end = start + keyword.length();
                        // Checks the span end against the title length before setSpan, which
                        // throws for a range that runs past the text.
                        if (end <= titleStr.length()) {
                            spannable.setSpan(redSpan, start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // This match is case-sensitive, unlike the one above. It is used only when the
                    // match above found nothing.
                    if (start == -1 && py.startsWith(keyword)) {
                        // Here the highlight always starts at 0, because a prefix match on py
                        // covers the title's leading characters. getSellingPrefixEnd turns the
                        // keyword length into an index in the title.
                        int end = CharacterParser.getInstance().getSellingPrefixEnd(titleStr, keyword.length());
                        if (end <= titleStr.length()) {
                            spannable.setSpan(redSpan, 0, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    mHolder.tvMainAddress.setText(spannable);
                } else {
                    mHolder.tvMainAddress.setText(titleStr);
                }
            }
            // The secondary line is chosen in this order. An empty title gives empty text. A
            // bus-stop title uses the geocoded address. Otherwise aDName and descAddress are
            // joined, and only one of them is used when the other is empty or both are equal.
            if (TextUtils.isEmpty(info.mainAddress)) {
                mHolder.tvDescAddress.setText("");
            } else if (info.mainAddress.contains("公交站")) {
                // 处理是公交站的特殊情况
                if (detailMap.containsKey(info.mainAddress)) {
                    String address = detailMap.get(info.mainAddress);
                    // Drops everything up to and including the first "市". If that character is
                    // absent, indexOf gives -1, the substring starts at 0, and the full address is
                    // kept.
                    address = address.substring(address.indexOf("市") + 1);
                    mHolder.tvDescAddress.setText(address);
                } else {
                    // The text is cleared first so that a recycled row shows nothing until the
                    // lookup answers.
                    mHolder.tvDescAddress.setText("");
                    // Each lookup uses its own GeocodeSearch and listener. The callback fills the
                    // cache for this row's name, then rebinds so the cache branch above can show it.
                    GeocodeSearch search = new GeocodeSearch(mContext);
                    search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            if (regeocodeResult != null) {
                                String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                // The result is stored under the captured item's title, not the
                                // row's position, so it still lands under the right key if the row
                                // has meanwhile been rebound to another item.
                                detailMap.put(info.mainAddress, address);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                        }
                    });
                    // 逆地址转换
                    LatLonPoint latLonPoint = new LatLonPoint(info.latitude, info.longitude);
                    // Queries around the item's own coordinates with a radius of 200 in the AMap
                    // coordinate system.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
                    search.getFromLocationAsyn(query);
                }
            } else if (TextUtils.isEmpty(info.descAddress) && TextUtils.isEmpty(info.aDName)) {
                mHolder.tvDescAddress.setText("");
            } else if (TextUtils.isEmpty(info.aDName)) {
                mHolder.tvDescAddress.setText(info.descAddress);
            } else if (TextUtils.isEmpty(info.descAddress)) {
                mHolder.tvDescAddress.setText(info.aDName);
            } else if (info.descAddress.equals(info.aDName)) {
                mHolder.tvDescAddress.setText(info.descAddress);
            } else {
                mHolder.tvDescAddress.setText(info.aDName + info.descAddress);
            }

            // Visibility is set both ways on every bind, because a recycled row may have shown the
            // button before.
            if (selectedPosition == position) {
                mHolder.tvConfirm.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvConfirm.setVisibility(View.GONE);
            }
            // A new listener is set on every bind. The callback receives only the button view and
            // no position, so the chosen row has to be known from elsewhere, such as the value
            // given to setSelectedPosition.
            mHolder.tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Only stores the keyword. A keyword that StringUtil.isEmptyString treats as empty turns
     * highlighting off on the next redraw.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnClickEvent(OnClickEvent listener) {
        this.listener = listener;
    }

    public interface OnClickEvent {
        void onClick(View view);
    }

    class MoreHolder {
        TextView tvMore;
    }

    class AddressHolder {
        TextView tvMainAddress;
        TextView tvDescAddress;
        TextView tvConfirm;
        ImageView ivIcon;
    }
}
