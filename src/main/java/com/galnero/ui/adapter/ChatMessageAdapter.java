/*
 * Binds a list of Rong IM messages to chat rows in a list view. getItemViewType sorts each message
 * into one of fourteen row types by its direction, its sender (the driver id, the system id or
 * anyone else) and its content class. getView inflates the matching layout once per recycled view,
 * caches the child views in a ViewHolder, then fills in the content, the send status, the sender's
 * name and avatar, and a time header. Member data, driverId and systemId come from the
 * ChatRoomInfoParser given to setChatRoomInfo, and getItemViewType reads driverId and systemId for
 * received messages, so that call must come first. An unknown sender or a changed own avatar
 * refetches the member list, at most once every five seconds. The list methods replace, prepend,
 * append or remove messages and redraw.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.ChatMember;
import com.galnero.entity.UserInfo;
import com.galnero.methods.chat.ChatManager;
import com.galnero.methods.chat.ConversationHelper;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.ui.activity.LocationActivity;
import com.galnero.ui.activity.PhotoActivity;
import com.galnero.ui.popuwindow.ChatMenuPopupWindow;
import com.galnero.ui.view.PlayButton;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Row type ids run from 0 to 13 with no gaps, because BaseAdapter needs getItemViewType to
     * return values in the range [0, getViewTypeCount()).
     */
    private final int TYPE_LEFT_TEXT = 1;
    private final int TYPE_LEFT_AUDIO = 2;
    private final int TYPE_LEFT_IMAGE = 3;
    private final int TYPE_LEFT_LOCATION = 4;

    private final int TYPE_LEFT_DRIVER_TEXT = 5;
    private final int TYPE_LEFT_DRIVER_AUDIO = 6;
    private final int TYPE_LEFT_DRIVER_IMAGE = 7;
    private final int TYPE_LEFT_DRIVER_LOCATION = 8;

    private final int TYPE_RIGHT_TEXT = 9;
    private final int TYPE_RIGHT_AUDIO = 10;
    private final int TYPE_RIGHT_IMAGE = 11;
    private final int TYPE_RIGHT_LOCATION = 12;

    private final int TYPE_SYSTEM_MSG = 0;
    private final int TYPE_UNKNOWN_MSG = 13;
    /**
     * Only the length of this array is used: its fourteen entries make getViewTypeCount return 14,
     * which covers ids 0 to 13.
     */
    private final int[] viewTypes = {
            TYPE_SYSTEM_MSG,
            TYPE_LEFT_TEXT,
            TYPE_LEFT_AUDIO,
            TYPE_LEFT_IMAGE,
            TYPE_LEFT_LOCATION,
            TYPE_LEFT_DRIVER_TEXT,
            TYPE_LEFT_DRIVER_AUDIO,
            TYPE_LEFT_DRIVER_IMAGE,
            TYPE_LEFT_DRIVER_LOCATION,
            TYPE_RIGHT_TEXT,
            TYPE_RIGHT_AUDIO,
            TYPE_RIGHT_IMAGE,
            TYPE_RIGHT_LOCATION,
            TYPE_UNKNOWN_MSG,
    };
    /**
     * Base address of the static map image request built in setLocationMessage.
     */
    private static final String URL_RESTAPI_AMAP = "http://restapi.amap.com/v3/staticmap";

    /**
     * Members keyed by user id, taken from the parser in setChatRoomInfo. While it is null,
     * setMemberInfo returns early and rows show no name or avatar.
     */
    private HashMap<String, ChatMember> memberMap;
    /**
     * Holds the list object the caller passed to refreshList or addListOnStart, not a copy, so
     * changes made here also appear in the caller's list.
     */
    private List<Message> dataList;
    private Context mContext;
    private ClickListener clickListener;
    /**
     * Holder of the row being bound right now; each getView call overwrites it.
     */
    ViewHolder viewHolder = null;
    /**
     * Set when a voice row's PlayButton reports STATE_PLAYING, so the host can reach the button
     * that last started playing.
     */
    private PlayButton playingButton;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on a text bubble; showPopMenu places the copy
     * menu from them.
     */
    private float touchX;
    private float touchY;
    /**
     * Created on the first long press, then reused for all later ones.
     */
    private ChatMenuPopupWindow popMenu;


    /**
     * The list and the room info start unset, so getCount is 0 until refreshList or an add method
     * supplies messages.
     */
    public ChatMessageAdapter(Context context, ClickListener clickListener) {
        this.mContext = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return (dataList == null) ? 0 : dataList.size();
    }

    /**
     * Copied from the parser in setChatRoomInfo; getItemViewType and setMemberInfo compare sender
     * ids against them.
     */
    private String driverId;
    private String systemId;

    @Override
    public int getItemViewType(int position) {
        // Starts as unknown, so any content not matched below keeps TYPE_UNKNOWN_MSG. Examples are
        // an InformationNotificationMessage, or a voice message from the system id.
        int type = TYPE_UNKNOWN_MSG;
        Message msgInfo = getItem(position);
        // Direction is checked first, so every outgoing message uses a right-hand layout, whatever
        // the sender id. Example: a received VoiceMessage from driverId gives
        // TYPE_LEFT_DRIVER_AUDIO (6).
        if (msgInfo.getMessageDirection() == Message.MessageDirection.SEND) {
            if (msgInfo.getContent() instanceof VoiceMessage) {
                type = TYPE_RIGHT_AUDIO;
            } else if (msgInfo.getContent() instanceof TextMessage) {
                type = TYPE_RIGHT_TEXT;
            } else if (msgInfo.getContent() instanceof ImageMessage) {
                type = TYPE_RIGHT_IMAGE;
            } else if (msgInfo.getContent() instanceof LocationMessage) {
                type = TYPE_RIGHT_LOCATION;
            }
        } else if (driverId.equals(msgInfo.getSenderUserId())) {
            if (msgInfo.getContent() instanceof VoiceMessage) {
                type = TYPE_LEFT_DRIVER_AUDIO;
            } else if (msgInfo.getContent() instanceof TextMessage) {
                type = TYPE_LEFT_DRIVER_TEXT;
            } else if (msgInfo.getContent() instanceof ImageMessage) {
                type = TYPE_LEFT_DRIVER_IMAGE;
            } else if (msgInfo.getContent() instanceof LocationMessage) {
                type = TYPE_LEFT_DRIVER_LOCATION;
            }
        } else if (systemId.equals(msgInfo.getSenderUserId())) {
            if (msgInfo.getContent() instanceof TextMessage) {
                type = TYPE_SYSTEM_MSG;
            }
        } else {
            if (msgInfo.getContent() instanceof VoiceMessage) {
                type = TYPE_LEFT_AUDIO;
            } else if (msgInfo.getContent() instanceof TextMessage) {
                type = TYPE_LEFT_TEXT;
            } else if (msgInfo.getContent() instanceof ImageMessage) {
                type = TYPE_LEFT_IMAGE;
            } else if (msgInfo.getContent() instanceof LocationMessage) {
                type = TYPE_LEFT_LOCATION;
            }
        }
        return type;
    }


    @Override
    public int getViewTypeCount() {
        return viewTypes.length;
    }


    @Override
    public Message getItem(int position) {
        // Returns null when there is no list. With a list, a position out of range throws from
        // List.get.
        return (dataList == null) ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when addListOnStart prepends history.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A list view passes back only recycled views of the same type, so a cached holder always
        // matches the layout this message needs.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (getItemViewType(position)) {
                case TYPE_RIGHT_TEXT:
                    convertView = View.inflate(mContext, R.layout.item_msg_text_right, null);
                    break;
                case TYPE_RIGHT_AUDIO:
                    convertView = View.inflate(mContext, R.layout.item_msg_audio_right, null);
                    break;
                case TYPE_RIGHT_IMAGE:
                    convertView = View.inflate(mContext, R.layout.item_msg_image_right, null);
                    break;
                case TYPE_RIGHT_LOCATION:
                    convertView = View.inflate(mContext, R.layout.item_msg_location_right, null);
                    break;
                case TYPE_LEFT_TEXT:
                    convertView = View.inflate(mContext, R.layout.item_msg_text_left, null);
                    break;
                case TYPE_LEFT_DRIVER_TEXT:
                    convertView = View.inflate(mContext, R.layout.item_msg_text_left_driver, null);
                    break;
                case TYPE_LEFT_AUDIO:
                    convertView = View.inflate(mContext, R.layout.item_msg_audio_left, null);
                    break;
                case TYPE_LEFT_DRIVER_AUDIO:
                    convertView = View.inflate(mContext, R.layout.item_msg_audio_left_driver, null);
                    break;
                case TYPE_LEFT_IMAGE:
                    convertView = View.inflate(mContext, R.layout.item_msg_image_left, null);
                    break;
                case TYPE_LEFT_LOCATION:
                    convertView = View.inflate(mContext, R.layout.item_msg_location_left, null);
                    break;
                case TYPE_LEFT_DRIVER_IMAGE:
                    convertView = View.inflate(mContext, R.layout.item_msg_image_left_driver, null);
                    break;
                case TYPE_LEFT_DRIVER_LOCATION:
                    convertView = View.inflate(mContext, R.layout.item_msg_location_left_driver, null);
                    break;
                case TYPE_SYSTEM_MSG:
                    convertView = View.inflate(mContext, R.layout.item_msg_system, null);
                    break;
                // Unknown messages reuse the left text layout, so tvContent exists for the
                // fallback text set further down.
                case TYPE_UNKNOWN_MSG:
                    convertView = View.inflate(mContext, R.layout.item_msg_text_left, null);
                    break;
            }
            // findViewById returns null for ids a layout lacks, so holder fields differ by row
            // type; later code checks ivImg, tvContent and the name views for null for this
            // reason.
            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
            viewHolder.tvNameLeftFlag = (TextView) convertView.findViewById(R.id.tvNameLeftFlag);
            viewHolder.playButton = (PlayButton) convertView.findViewById(R.id.playButton);
            viewHolder.ivSendFailed = (ImageView) convertView.findViewById(R.id.ivSendFailed);
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
            viewHolder.pbSending = (ProgressBar) convertView.findViewById(R.id.pbSending);
            viewHolder.rlContentLayout = convertView.findViewById(R.id.rlContentLayout);
            viewHolder.rlLocationBottom = (RelativeLayout) convertView.findViewById(R.id.rlLocationBottom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Message msg = dataList.get(position);
        final RelativeLayout.LayoutParams params;
        // The type is computed again with the same inputs, so it matches the layout inflated or
        // recycled above.
        switch (getItemViewType(position)) {
            case TYPE_LEFT_TEXT:
            case TYPE_LEFT_DRIVER_TEXT:
            case TYPE_RIGHT_TEXT:
            case TYPE_SYSTEM_MSG:
                // System rows share the text binding, since only TextMessage content reaches this
                // row type.
                final TextMessage textMsg = (TextMessage) msg.getContent();
                viewHolder.tvContent.setText(textMsg.getContent());
                longClickShowMenu(viewHolder.tvContent);
                break;
            case TYPE_LEFT_AUDIO:
            case TYPE_LEFT_DRIVER_AUDIO:
            case TYPE_RIGHT_AUDIO:
                final VoiceMessage voiceMsg = (VoiceMessage) msg.getContent();
                viewHolder.playButton.setAudioLength(voiceMsg.getDuration());
                viewHolder.playButton.setMsgInfo(msg);
                // Outgoing voice always shows as read; incoming voice uses the received status's
                // listened flag.
                viewHolder.playButton.setReadStatus(msg.getMessageDirection() == Message.MessageDirection.SEND || msg.getReceivedStatus().isListened());
                // A local copy is captured because the viewHolder field is replaced on the next
                // getView call before the listener fires.
                final PlayButton pbtn = viewHolder.playButton;
                viewHolder.playButton.setOnStateChangedListener(new PlayButton.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int state) {
                        switch (state) {
                            // playback started
                            case PlayButton.STATE_PLAYING:
                                playingButton = pbtn;
                                LogUtil.show("AUDIO_START_PLAY");
                                break;
                        }
                    }
                });
                break;
            case TYPE_LEFT_IMAGE:
            case TYPE_LEFT_DRIVER_IMAGE:
                setImageMessage(viewHolder, msg, R.drawable.msg_ohter_bg);
                break;
            case TYPE_RIGHT_IMAGE:
                setImageMessage(viewHolder, msg, R.drawable.msg_mine_speci_bg);
                break;
            case TYPE_LEFT_LOCATION:
            case TYPE_LEFT_DRIVER_LOCATION:
                // Left rows put a 5 dp margin on the left of the location bottom bar; right rows
                // put it on the right, below.
                params = (RelativeLayout.LayoutParams) viewHolder.rlLocationBottom.getLayoutParams();

                params.setMargins(Utils.dipToPx(mContext, 5.0f), 0, 0, 0);
                viewHolder.rlLocationBottom.setLayoutParams(params);

                setLocationMessage(viewHolder, msg, R.drawable.msg_ohter_bg);
                break;

            case TYPE_RIGHT_LOCATION:
                params = (RelativeLayout.LayoutParams) viewHolder.rlLocationBottom.getLayoutParams();
                params.setMargins(0, 0, Utils.dipToPx(mContext, 5.0f), 0);
                viewHolder.rlLocationBottom.setLayoutParams(params);
                setLocationMessage(viewHolder, msg, R.drawable.msg_mine_speci_bg);
                break;

            case TYPE_UNKNOWN_MSG:
                // Fallback text: the notification's message, or the text content, or else a fixed
                // built-in string for any other content.
                String showText = "";
                if (msg.getContent() instanceof InformationNotificationMessage) {
                    InformationNotificationMessage notificationMessage = (InformationNotificationMessage) msg.getContent();
                    showText = notificationMessage.getMessage();
                } else if (msg.getContent() instanceof TextMessage) { // message is text message
                    final TextMessage message = (TextMessage) msg.getContent();
                    showText = message.getContent();
                } else {
                    showText = "\u5f53\u524d\u7248\u672c\u6682\u4e0d\u652f\u6301\u67e5\u770b\u6b64\u6d88\u606f\uff0c\u8bf7\u5347\u7ea7\u81f3\u6700\u65b0\u7248\u672c\u3002";
                }
                viewHolder.tvContent.setText(showText);
                break;
        }
        // Only outgoing rows show the failed icon or the sending spinner. Any exception here is
        // printed and the row still renders.
        if (msg.getMessageDirection() == Message.MessageDirection.SEND) {
            try {
                // Example: FAILED shows the icon and makes it clickable; SENDING shows only the
                // spinner; SENT or any other status hides both.
                switch (msg.getSentStatus()) {
                    case FAILED:
                        viewHolder.ivSendFailed.setVisibility(View.VISIBLE);
                        viewHolder.pbSending.setVisibility(View.GONE);
                        setSendFailedBtnListener(viewHolder.ivSendFailed, msg);
                        break;
                    case SENDING:
                        viewHolder.ivSendFailed.setVisibility(View.GONE);
                        viewHolder.pbSending.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.ivSendFailed.setVisibility(View.GONE);
                        viewHolder.pbSending.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // An error while filling member info is printed and swallowed, so the rest of the row
            // (the time header) is still set.
            setMemberInfo(viewHolder, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // show the time only on the first message or after a gap
        if (position == 0 || (position > 0 && haveTimeGap(dataList.get(position - 1).getSentTime(), msg.getSentTime()))) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(ChatMessageAdapter.millisecsToDateString(msg.getSentTime()));
        } else {
            viewHolder.tvTime.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Builds a static map request centred on the message's longitude and latitude, at zoom 16,
     * sized "width*height" from the dimension resources in pixels, with a marker at the same
     * point. The downloaded bitmap is rounded and masked against the bubble drawable before
     * display. A failed load shows a default location image.
     */
    private void setLocationMessage(final ViewHolder viewHolder, final Message msg, final int drawable) {
        final LocationMessage locationMsg = (LocationMessage) msg.getContent();

        final int dimensionWidth = (int) mContext.getResources().getDimension(R.dimen.locationImageWidth);
        final int dimensionHeight = (int) mContext.getResources().getDimension(R.dimen.locationImageHeight);

        Uri imageUri = Uri.parse(URL_RESTAPI_AMAP)
                .buildUpon().appendQueryParameter("key", "YOUR_AMAP_KEY")
                .appendQueryParameter("location", locationMsg.getLng() + "," + locationMsg.getLat())
                .appendQueryParameter("zoom", "16")
                .appendQueryParameter("size", dimensionWidth + "*" + dimensionHeight)
                .appendQueryParameter("markers", "mid,0x0000FF,A:" + locationMsg.getLng() + "," + locationMsg.getLat())
                .build();


        // Cancels any load still pending on this recycled holder, so a late bitmap for an earlier
        // row cannot land in this one.
        if (viewHolder.imgTarget != null) {
            Glide.clear(viewHolder.imgTarget);
        }
        viewHolder.imgTarget = Glide.with(mContext).load(imageUri.toString()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bubble drawable is decoded again on every load and used as the shape for
                // rounding and masking.
                Bitmap bitmapBg = BitmapFactory.decodeResource(mContext.getResources(), drawable);
                Bitmap bp = Utils.getRoundCornerImage(bitmapBg, resource, dimensionWidth, dimensionHeight);
                Bitmap bp2 = Utils.getShardImage(bitmapBg, bp, dimensionWidth, dimensionHeight);
                if (viewHolder.ivImg != null) {
                    viewHolder.ivImg.setImageBitmap(bp2);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (viewHolder.ivImg != null) {
                    viewHolder.ivImg.setImageResource(R.drawable.location_default);
                }
                super.onLoadFailed(e, errorDrawable);
            }
        });


        // The point-of-interest text goes under the map image.
        viewHolder.tvLocation.setText(locationMsg.getPoi());

        // A tap opens LocationActivity with the coordinates, the point of interest as the main
        // address and the message's extra as the description.
        viewHolder.rlContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressInfo addressInfo = new AddressInfo();
                addressInfo.latitude = locationMsg.getLat();
                addressInfo.longitude = locationMsg.getLng();
                addressInfo.mainAddress = locationMsg.getPoi();
                addressInfo.descAddress = locationMsg.getExtra();

                LocationActivity.startThisActivity(mContext, addressInfo);
            }
        });
    }

    /**
     * Loads the thumbnail into the bubble shape; tapping opens the full remote image in
     * PhotoActivity. With no thumbnail URI, no load starts.
     */
    private void setImageMessage(ViewHolder viewHolder, final Message msg, final int drawable) {
        final ImageMessage imageMsg = (ImageMessage) msg.getContent();
        // Clears and forgets any earlier Glide target on this recycled holder before starting a
        // new one.
        if (viewHolder.imgTarget != null) {
            Glide.clear(viewHolder.imgTarget);
            viewHolder.imgTarget = null;
        }
        if (imageMsg.getThumUri() != null) {
            viewHolder.imgTarget = Glide.with(mContext).load(imageMsg.getThumUri()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap bitmapBg = BitmapFactory.decodeResource(mContext.getResources(), drawable);
                    Bitmap bp = Utils.getRoundCornerImage(bitmapBg, resource);
                    Bitmap bp2 = Utils.getShardImage(bitmapBg, bp);
                    if (viewHolder.ivImg != null) {
                        viewHolder.ivImg.setImageBitmap(bp2);
                    }
                }
            });
        }
        viewHolder.ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a remote URI there is nothing to open, so a short toast with a fixed
                // message is shown instead.
                if (imageMsg == null || imageMsg.getRemoteUri() == null) {
                    ToastUtil.showShort("\u56fe\u7247\u52a0\u8f7d\u5931\u8d25!\u8bf7\u91cd\u8bd5");
                } else {
                    PhotoActivity.startThisActivityForResult(mContext, imageMsg.getRemoteUri().toString());
                }
            }
        });
    }

    /**
     * Returns early when the layout lacks the avatar, name or label views, or before member data
     * arrives. The lookup key is the own id for outgoing messages and the sender id otherwise.
     */
    private void setMemberInfo(ViewHolder viewHolder, Message msg) {
        if (viewHolder == null || viewHolder.ivHead == null || viewHolder.tvName == null || viewHolder.tvNameLeftFlag == null || memberMap == null) {
            return;
        }

        ChatMember chatMember = null;
        if (msg.getMessageDirection() == Message.MessageDirection.SEND) {
            chatMember = memberMap.get(ChatManager.getInstance().getSelfId());
        } else {
            chatMember = memberMap.get(msg.getSenderUserId());
        }

        // The label is hidden first because recycled rows may still show the previous message's
        // label.
        viewHolder.tvNameLeftFlag.setVisibility(View.GONE);

        if (chatMember != null) {
            if (msg.getMessageDirection() == Message.MessageDirection.SEND) {
                // An outgoing row shows the member's label only for role 3 with a non-empty label.
                if (chatMember.role == 3) {
                    if (!TextUtils.isEmpty(chatMember.label)) {
                        viewHolder.tvNameLeftFlag.setVisibility(View.VISIBLE);
                        viewHolder.tvNameLeftFlag.setText(chatMember.label);
                    } else {
                        viewHolder.tvNameLeftFlag.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.tvNameLeftFlag.setVisibility(View.GONE);
                }

                if (viewHolder.tvContent != null)
                    viewHolder.tvContent.setBackgroundResource(R.drawable.msg_to_bg);
            } else {
                if (!TextUtils.isEmpty(chatMember.label)) {
                    viewHolder.tvNameLeftFlag.setVisibility(View.VISIBLE);
                    viewHolder.tvNameLeftFlag.setText(chatMember.label);
                } else {
                    viewHolder.tvNameLeftFlag.setVisibility(View.GONE);
                }
                if (viewHolder.tvContent != null) {
                    // The driver bubble is used when the sender is driverId or the member has role
                    // 6; any other incoming sender gets the plain bubble.
                    if (msg.getSenderUserId().equals(driverId) || chatMember.role == 6) {
                        viewHolder.tvContent.setBackgroundResource(R.drawable.msg_driver_from_bg);
                    } else {
                        viewHolder.tvContent.setBackgroundResource(R.drawable.msg_from_bg);
                    }
                }
            }

            // The avatar and name are chosen by sender: the driver, the system (nothing set),
            // self, or another member. Each uses its own fallback head image.
            if (msg.getSenderUserId().equals(driverId)) {
                Glide.with(mContext).load(chatMember.avatar)
                        .error(R.drawable.icon_chat_head_driver)
                        .into(viewHolder.ivHead);
                viewHolder.tvName.setText(chatMember.nickname);
            } else if (msg.getSenderUserId().equals(systemId)) {
                // system messages carry no avatar or name
            } else {
                if (msg.getMessageDirection() == Message.MessageDirection.SEND) {
                    Glide.with(mContext).load(chatMember.avatar)
                            .error(R.drawable.icon_chat_head_me)
                            .into(viewHolder.ivHead);
                    UserInfo myUserInfo = GApp.instance().getUserInfo();
                    // If the own profile has a nickname, only the member nickname is shown;
                    // otherwise the last four digits of the mobile are appended. Example: nickname
                    // "Li" and mobile "13800001234" give "Li1234".
                    if (myUserInfo != null && !TextUtils.isEmpty(myUserInfo.nickname)) {
                        viewHolder.tvName.setText(chatMember.nickname);
                    } else {
                        if (!StringUtil.isEmptyString(chatMember.mobile)) {
                            viewHolder.tvName.setText(chatMember.nickname + chatMember.mobile.substring(chatMember.mobile.length() - 4));
                        } else {
                            viewHolder.tvName.setText(chatMember.nickname);
                        }
                    }

                    // own avatar changed since the member list was loaded
                    if (myUserInfo != null && !chatMember.avatar.equals(myUserInfo.avatar)) {
                        refreshConversationInfo();
                    }
                } else {
                    if (!StringUtil.isEmptyString(chatMember.mobile)) {
                        // Example: nickname "Wang", mobile "13900005678" and onSiteName "Gate 2"
                        // display as "Wang5678(Gate 2)".
                        viewHolder.tvName.setText(chatMember.nickname + chatMember.mobile.substring(chatMember.mobile.length() - 4) + "(" + chatMember.onSiteName + ")");
                    } else {
                        viewHolder.tvName.setText(chatMember.nickname);
                    }

                    Glide.with(mContext).load(chatMember.avatar)
                            .error(R.drawable.icon_chat_head_passenger)
                            .into(viewHolder.ivHead);
                }
            }
        } else {
            // sender not in the member list yet
            String senderName = msg.getSenderUserId() == null ? "" + GApp.instance().getUserInfo().userId : msg.getSenderUserId();
            viewHolder.tvName.setText(senderName);

            refreshConversationInfo();
        }

    }

    public PlayButton getPlayingButton() {
        return playingButton;
    }

    /**
     * A tap on the failed icon passes the message and the icon to the host's ClickListener, which
     * decides what happens next; nothing happens without a listener.
     */
    private void setSendFailedBtnListener(final View statusSendFailed, final Message msg) {
        statusSendFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFailButtonClick(msg, statusSendFailed);

                }
            }
        });
    }

    /**
     * Under an hour ago: the whole minutes elapsed, with 0 giving a fixed word and any other count
     * followed by a fixed suffix. Earlier the same day: "HH:mm". Otherwise a month-and-day pattern
     * plus the time. Example: 125 s ago gives 2 minutes. A future time gives a negative difference
     * and also lands in the first branch.
     */
    public static String millisecsToDateString(long millSec) {
        long cur = System.currentTimeMillis();
        long timeDiff = cur - millSec;
        String time = "";
        if (timeDiff < 60 * 60 * 1000) {
            int mins = (int) (timeDiff / (60 * 1000));
            time = mins == 0 ? "\u521a\u521a" : mins + "\u5206\u949f\u524d";
        } else if (TimeUtil.isToday(new Date(millSec))) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            time = dateFormat.format(new Date(millSec));
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm");
            time = dateFormat.format(new Date(millSec));
        }
        return time;
    }

    // true when the two messages are more than one minute apart
    public static boolean haveTimeGap(long time1, long time2) {
        // Strictly greater than 60,000 ms, so messages exactly one minute apart share a header; a
        // later message before an earlier one never counts as a gap.
        return time2 - time1 > 1 * 60 * 1000;
    }

    /**
     * 0 lets the first refetch through; refreshConversationInfo updates it both before the request
     * and on success.
     */
    private long lastConversationUpdateTime = 0;

    private void refreshConversationInfo() {
        // The stamp is set before the request, so the many rows bound in one pass trigger a single
        // fetch rather than one per row.
        if (System.currentTimeMillis() - lastConversationUpdateTime < 5000) {
            // reload the member list at most once every 5 seconds
            return;
        }
        lastConversationUpdateTime = System.currentTimeMillis();
        // Uses the lineId of the current parser, so setChatRoomInfo must have run first. On
        // success the new parser replaces the member map, driverId and systemId and the list
        // redraws. Failures are ignored, and the next try waits out the five seconds.
        ConversationHelper.reGetConversationDataOnLine(chatRoomInfoParser.lineId, new ConversationHelper.OnConversationListener() {
            @Override
            public void onSuccess(ChatRoomInfoParser parser) {
                lastConversationUpdateTime = System.currentTimeMillis();
                chatRoomInfoParser = parser;
                setChatRoomInfo(chatRoomInfoParser);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int responseCode, String responseMessage) {
            }
        });
    }

    private ChatRoomInfoParser chatRoomInfoParser;

    /**
     * Takes the member map and the special ids from the parser and keeps the parser for later
     * refetches, then redraws so rows pick up names and types.
     */
    public void setChatRoomInfo(ChatRoomInfoParser chatRoomInfoParser) {
        this.memberMap = chatRoomInfoParser.memberMap;
        this.driverId = chatRoomInfoParser.driverId;
        this.systemId = chatRoomInfoParser.systemId;
        this.chatRoomInfoParser = chatRoomInfoParser;
        notifyDataSetChanged();
    }

    /**
     * Replaces the data with the given list object itself and redraws.
     */
    public void refreshList(List<Message> messageInfoList) {
        this.dataList = messageInfoList;
        notifyDataSetChanged();
    }

    /**
     * Linear scan; returns the first index with this message id, or -1 when there is no match or
     * no list.
     */
    public int findMessageIndex(int messageId) {
        if (dataList != null) {
            for (int index = 0; index < dataList.size(); index++) {
                Message msgInfo = dataList.get(index);
                if (msgInfo.getMessageId() == messageId) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Same scan as findMessageIndex, but returns the message itself, or null.
     */
    public Message findMessage(int messageId) {
        if (dataList != null) {
            for (Message msgInfo : dataList) {
                if (msgInfo.getMessageId() == messageId) {
                    return msgInfo;
                }
            }
        }
        return null;
    }

    /**
     * Walks backwards so that removing an entry does not shift the indices still to be visited.
     * Every match is removed, with a redraw after each removal.
     */
    public synchronized void removeMessage(int messageId) {
        if (dataList != null) {
            for (int index = dataList.size() - 1; index >= 0; index--) {
                Message msgInfo = dataList.get(index);
                if (msgInfo.getMessageId() == messageId) {
                    dataList.remove(index);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Puts a batch ahead of the current messages, as when older history loads. With no list yet,
     * the given list becomes the data list.
     */
    public synchronized void addListOnStart(List<Message> messageInfoList) {
        if (dataList != null) {
            dataList.addAll(0, messageInfoList);
        } else {
            this.dataList = messageInfoList;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one message, creating an ArrayList first when no list exists.
     */
    public synchronized void addListOnEnd(Message msgInfo) {
        if (dataList != null) {
            dataList.add(msgInfo);
        } else {
            dataList = new ArrayList<Message>();
            dataList.add(msgInfo);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live data list, not a copy, so changes to it show on the next redraw.
     */
    public List<Message> getList() {
        return dataList;
    }

    public void setAdapterClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Host callback for taps on a message's send-failed icon.
     */
    public interface ClickListener {
        void onFailButtonClick(Message message, View view);
    }

    // long press shows the copy menu at the touch point
    private void longClickShowMenu(final TextView textView) {
        // Returning false does not consume the long click, so other handling of the event
        // continues after the menu opens.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopMenu(textView);
                return false;
            }
        });
        // The last touch point is reset on every bind, so a menu opened before any touch lands
        // near the screen origin.
        touchY = 0;
        touchX = 0;
        // Records only ACTION_DOWN coordinates and returns false, so the normal click and
        // long-click handling still runs.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;

                }
                return false;
            }
        });

    }

    private void showPopMenu(TextView textView) {
        if (popMenu == null) {
            popMenu = new ChatMenuPopupWindow(mContext);
        }
        popMenu.setCopyText(textView.getText().toString());
        // Centres the menu on the touch X and puts it its height plus 40 px above the touch Y.
        // Example: a touch at (500, 800) with a 200x100 menu shows it at (400, 660).
        popMenu.showAtLocation(textView, Gravity.NO_GRAVITY, (int) touchX - popMenu.getmWidth() / 2, (int) touchY - popMenu.getmHeight() - 40);
    }

    /**
     * One holder per inflated row, stored as the view's tag. Fields stay null for views the row's
     * layout lacks.
     */
    private class ViewHolder {
        ImageView ivHead;
        ImageView ivImg;
        ImageView ivSendFailed;
        ProgressBar pbSending;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        TextView tvLocation;
        TextView tvNameLeftFlag;
        View rlContentLayout;
        PlayButton playButton;
        RelativeLayout rlLocationBottom;
        /**
         * The pending Glide target for this row, kept so the next bind of a recycled row can
         * cancel it.
         */
        SimpleTarget<Bitmap> imgTarget;
    }

}
