/*
 * Shows the message list, mixing system or activity notices and group chat conversations from
 * MyMessageInfo items in one ListView with two view types. getItemViewType maps messageType 0 and
 * 1 to the notice type and 2 to the group chat type; getView uses that to decide which parts of
 * the shared item_my_message row to show, then fills title, receive time and last message for both
 * kinds. refreshList sorts the given list with MessageComparator before redrawing, and
 * refreshMessageByGroupId updates one conversation in place when a group message arrives and sorts
 * again. Both types inflate the same layout, so each branch resets the views the other branch may
 * have hidden.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyMessageInfo;
import com.galnero.methods.MyMessageReadStatusHelper;
import com.galnero.methods.compator.MessageComparator;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.ui.activity.ChatRoomSettingActivity;
import com.galnero.ui.activity.MyMessageListActivity;

import io.rong.imlib.model.Message;

import java.sql.Date;
import java.util.Collections;
import java.util.List;

/**
 * 消息
 */
public class MyMessageAdapter extends BaseAdapter {
    private Context mContext;
    private final int TYPE_SYSTEM_NOTIFY = 0;
    private final int TYPE_CHAT_GROUP = 1;
    /**
     * Its length is what getViewTypeCount reports, so each value getItemViewType returns must stay
     * below it.
     */
    private final int[] types = new int[]{TYPE_SYSTEM_NOTIFY, TYPE_CHAT_GROUP};
    private List<MyMessageInfo> dataList = null;
    private MyMessageHolder mHolder;

    public MyMessageAdapter(Context context, List<MyMessageInfo> list) {
        this.mContext = context;
        dataList = list;
    }

    @Override
    public int getViewTypeCount() {
        return types.length;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (null != dataList) {
            MyMessageInfo info = dataList.get(position);
            if (null != info) {
                switch (info.messageType) {
                    case 0:
                    case 1:
                        type = TYPE_SYSTEM_NOTIFY;
                        break;
                    case 2:
                        type = TYPE_CHAT_GROUP;
                        break;
                    default:
                        // Any other messageType falls to BaseAdapter's default, which returns 0,
                        // the same value as TYPE_SYSTEM_NOTIFY.
                        type = super.getItemViewType(position);
                        break;
                }
            }
        }
        return type;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public MyMessageInfo getItem(int position) {
        // Returns null for a null list or a position past the end instead of throwing; getView
        // itself still reads dataList directly.
        return dataList == null || position >= dataList.size() ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new MyMessageHolder();
            convertView = View.inflate(mContext, R.layout.item_my_message, null);
            mHolder.ivIcon = convertView.findViewById(R.id.ivIcon);
            mHolder.tvDescTitle = convertView.findViewById(R.id.tvDescTitle);
            mHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            mHolder.tvLastMessage = convertView.findViewById(R.id.tvLastMessage);
            mHolder.tvReceiverTime = convertView.findViewById(R.id.tvReceiverTime);
            mHolder.tvUnReadNumber = convertView.findViewById(R.id.tvUnReadNumber);
            mHolder.tvRedPoint = convertView.findViewById(R.id.tvRedPoint);
            mHolder.ivMute = convertView.findViewById(R.id.ivMute);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyMessageHolder) convertView.getTag();
        }
        MyMessageInfo info = dataList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_CHAT_GROUP:
                mHolder.tvDescTitle.setVisibility(View.VISIBLE);
                mHolder.tvDescTitle.setText(info.descTag);
                Glide.with(mContext).load(info.icon).into(mHolder.ivIcon);
                // isNotice chooses between two unread styles: when false the mute icon shows and
                // unread messages appear only as a red dot, and when true the mute icon is hidden
                // and the count is shown.
                boolean isNotice = ChatRoomSettingActivity.isNotice(info.lineId + "");
                mHolder.ivMute.setVisibility(isNotice ? View.GONE : View.VISIBLE);
                if (!isNotice) {
                    mHolder.tvUnReadNumber.setVisibility(View.GONE);
                    mHolder.tvRedPoint.setVisibility(info.unReadCount > 0 ? View.VISIBLE : View.GONE);
                } else {
                    mHolder.tvRedPoint.setVisibility(View.GONE);
                    mHolder.tvUnReadNumber.setVisibility(info.unReadCount > 0 ? View.VISIBLE : View.GONE);
                    // Counts above 99 become "...", zero becomes an empty string, and other counts
                    // are shown as they are, e.g. 7 shows "7" and 150 shows "...".
                    String unReadString = info.unReadCount > 99 ? "..." : info.unReadCount == 0 ? "" : info.unReadCount + "";
                    mHolder.tvUnReadNumber.setText(unReadString);
                }
                break;
            case TYPE_SYSTEM_NOTIFY:
                mHolder.tvDescTitle.setVisibility(View.GONE);
                mHolder.ivMute.setVisibility(View.GONE);
                mHolder.tvUnReadNumber.setVisibility(View.GONE);
                // The dot starts visible and is then decided below: it stays only for a message
                // with a msgId that the read-status helper does not report as read, checked as an
                // activity notice for type 1 and as a system message for type 0.
                mHolder.tvRedPoint.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.msgId)) {
                    if (info.messageType == 1) {
                        boolean isRead = MyMessageReadStatusHelper.isReadThisActivityAD(info.msgId);
                        mHolder.tvRedPoint.setVisibility(isRead ? View.GONE : View.VISIBLE);
                    } else if (info.messageType == 0) {
                        boolean isRead = MyMessageReadStatusHelper.isReadThisSystemMessage(info.msgId);
                        mHolder.tvRedPoint.setVisibility(isRead ? View.GONE : View.VISIBLE);
                    } else {
                        mHolder.tvRedPoint.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.tvRedPoint.setVisibility(View.GONE);
                }
                // Types 0 and 1 each get their own icon; any other value sets resource 0, which
                // clears the background.
                mHolder.ivIcon.setBackgroundResource(info.messageType == 0 ? R.drawable.icon_system_notify : info.messageType == 1 ? R.drawable.icon_dada_zone : 0);

                break;
        }

        mHolder.tvTitle.setText(info.title);
        if (info.receiverTime == 0) {
            mHolder.tvReceiverTime.setVisibility(View.GONE);
        } else {
            mHolder.tvReceiverTime.setVisibility(View.VISIBLE);
            java.sql.Date today = new java.sql.Date(TimeUtil.getServerTime());
            java.sql.Date receiverTime = new java.sql.Date(info.receiverTime);
            // The day difference between server time and receive time picks the text: 0 gives a
            // clock time, 1 gives 昨天 ("yesterday"), and any other value a MM/dd/yyyy date.
            int days = TimeUtil.howManyDays(today, receiverTime);
            if (days == 0) {
                String timeStr = TimeUtil.dateFormatToString(receiverTime, "a hh:mm");
                // The 12-hour text has its AM or PM marker replaced by 上午 or 下午; if it holds
                // neither, as with a locale that prints another marker, the time is formatted
                // again as 24-hour HH:mm.
                if (timeStr.contains("AM")) {
                    timeStr = timeStr.replace("AM", "上午");
                } else if (timeStr.contains("PM")) {
                    timeStr = timeStr.replace("PM", "下午");
                } else {
                    timeStr = TimeUtil.dateFormatToString(receiverTime, "HH:mm");
                }
                mHolder.tvReceiverTime.setText(timeStr);
            } else if (days == 1) {
                mHolder.tvReceiverTime.setText("昨天");
            } else {
                mHolder.tvReceiverTime.setText(TimeUtil.dateFormatToString(receiverTime, "MM/dd/yyyy"));
            }
        }

        mHolder.tvLastMessage.setText(info.lastMessageText);
        mHolder.tvLastMessage.setVisibility(!TextUtils.isEmpty(info.lastMessageText) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public void refreshList(List<MyMessageInfo> list) {
        this.dataList = list;
        if (null != dataList && dataList.size() > 0) {
            // Collections.sort reorders the caller's list in place, since the adapter keeps the
            // very list it was given.
            Collections.sort(dataList, new MessageComparator());
        }
        notifyDataSetChanged();
    }

    public List<MyMessageInfo> getList() {
        return dataList;
    }

    // 收到群聊新消息时更新对应会话并重新排序
    public void refreshMessageByGroupId(String group, Message msg) {
        if (null != dataList && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                MyMessageInfo info = dataList.get(i);
                if (group.equals(String.valueOf(info.lineId))) {
                    ChatRoomInfoParser cacheObj = MyMessageListActivity.getCacheConversation(info.lineId);
                    dataList.get(i).lastMessageText = MyMessageListActivity.generateText(msg, cacheObj, info.lineId);
                    dataList.get(i).unReadCount = dataList.get(i).unReadCount + 1;
                    dataList.get(i).receiverTime = msg.getSentTime() != 0 ? msg.getSentTime() : msg.getReceivedTime();
                    break;
                }
            }
            Collections.sort(dataList, new MessageComparator());
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one item_my_message row and is kept in that row's tag.
     */
    static class MyMessageHolder {
        ImageView ivIcon;
        TextView tvDescTitle;
        TextView tvTitle;
        TextView tvLastMessage;
        TextView tvReceiverTime;
        TextView tvUnReadNumber;
        TextView tvRedPoint;
        ImageView ivMute;
    }
}
