/*
 * Resolves the chat-room information, a ChatRoomInfoParser, for a line identified by lineId.
 * Results live in a static in-memory map and in an SD cache whose key includes the server date.
 * The SD copy is therefore found only on the day it was written, while the memory copy stays until
 * it is removed. getConversationDataOnLine asks the server first and falls back to the caches when
 * the reply has no conversationId. A 9999 reply goes through joinGroup and then
 * reGetConversationDataOnLine, which fetches once more without any fallback.
 */
package com.galnero.methods.chat;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.galnero.Global;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.network.parser.ResultData;
import com.galnero.utils.StringUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.Date;

/**
 * 行程会话工具类
 */
public class ConversationHelper {

    /**
     * Shared by all the static methods; filled from SD reads and server replies, and cleared for a
     * line only by removeCacheConversationData.
     */
    private static LongSparseArray<ChatRoomInfoParser> conversationMap = new LongSparseArray<ChatRoomInfoParser>();

    private boolean isJoinOnce = false;

    /**
     * The methods below accept a null callback; each call site checks for null before invoking it.
     */
    public interface OnConversationListener {
        void onSuccess(ChatRoomInfoParser p);

        void onFailure(int code, String errorMsg);
    }

    /**
     * 获取缓存的会话对象
     */
    public static ChatRoomInfoParser getCacheConversationData(long lineId) {
        // Memory first, then a synchronous SD read under today's key; an SD hit is parsed and
        // stored in memory. Returns null when neither holds the line.
        ChatRoomInfoParser p = conversationMap.get(lineId);

        if (p == null) {
            //从缓存中获取会话对象
            String str = CacheFromSDUtil.getCacheSync(getCacheKey(lineId));

            if (!StringUtil.isEmptyString(str)) {
                ChatRoomInfoParser parser = new ChatRoomInfoParser();
                parser.parser(str);

                conversationMap.put(lineId, parser);
                p = parser;
            }
        }

        return p;
    }

    public static void removeCacheConversationData(long lineId) {
        // Removes the memory entry and only today's SD key; copies saved on other dates stay under
        // their own keys.
        conversationMap.delete(lineId);

        CacheFromSDUtil.deleteCache(getCacheKey(lineId));
    }

    /**
     * 检查是否有缓存
     */
    public static boolean isHasCache(long lineId) {
        // Same lookup as getCacheConversationData, so a true result also leaves the parsed object
        // in memory.
        ChatRoomInfoParser p = conversationMap.get(lineId);

        if (p == null) {
            //从缓存中获取会话对象
            String str = CacheFromSDUtil.getCacheSync(getCacheKey(lineId));

            if (!StringUtil.isEmptyString(str)) {
                ChatRoomInfoParser parser = new ChatRoomInfoParser();
                parser.parser(str);

                conversationMap.put(lineId, parser);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * The request sends the last synced version stored for this line. A non-empty conversationId
     * is saved to SD and memory. An empty one falls back to memory, then to the SD cache. Code
     * 9999 means not yet in the group, so the line is joined and fetched again. Any other
     * non-success code reports a failure to the callback.
     */
    public static void getConversationDataOnLine(final long lineId, final String lineCode, final OnConversationListener callback) {
        // The version sent is read from a per-line preference; lineId 7 uses
        // Global.PREF_KEY_SYNC_RONG_CLOUD_VERSION + "_7", and the value is "" when none is stored.
        UrlHttpManager.getInstance().getChatRoomInfo(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                if (resultData.isSuccess()) {
                    ChatRoomInfoParser p = (ChatRoomInfoParser) resultData.inflater();

                    if (!StringUtils.isEmpty(p.conversationId)) {
                        //新版本会话id不为空，保存缓存
                        //保存至sd卡
                        CacheFromSDUtil.saveCache(getCacheKey(lineId), resultData.getDataStr());

                        // Memory gets the freshly inflated parser, while the SD cache gets the raw
                        // data string, which later reads parse again.
                        conversationMap.put(lineId, p);

                        if (callback != null)
                            callback.onSuccess(p);

                        return;
                    } else {
                        // An empty conversationId uses the memory copy first; the asynchronous SD
                        // read runs only when memory has none.
                        ChatRoomInfoParser chatRoomInfoParser = conversationMap.get(lineId);
                        if (chatRoomInfoParser != null) {
                            if (callback != null)
                                callback.onSuccess(chatRoomInfoParser);
                        } else {
                            //从缓存中获取会话对象
                            CacheFromSDUtil.getCache(getCacheKey(lineId), new CacheFromSDUtil.CacheListener() {
                                @Override
                                public void onGetCache(String str) {
                                    // Clearing the stored version when no copy exists makes the
                                    // next request send an empty version, as
                                    // reGetConversationDataOnLine always does.
                                    if (!TextUtils.isEmpty(str)) {
                                        ChatRoomInfoParser parser = new ChatRoomInfoParser();
                                        parser.parser(str);

                                        conversationMap.put(lineId, parser);

                                        if (callback != null)
                                            callback.onSuccess(parser);
                                    } else {
                                        //返回为空，设置同步融云会话版本号为空
                                        PrefManager.setPrefString(Global.PREF_KEY_SYNC_RONG_CLOUD_VERSION + "_" + lineId, "");

                                        if (callback != null)
                                            callback.onFailure(resultData.code, "返回会话对象为空");
                                    }
                                }
                            });
                        }
                    }
                } else {
                    //错误码为9999,表示未加入到群组
                    if (resultData.code == 9999) {
                        // Joining needs the line code; without it, the 9999 code is passed to the
                        // callback as a failure.
                        if (!TextUtils.isEmpty(lineCode))
                            joinGroup(lineId, lineCode, callback);
                        else {
                            if (callback != null)
                                callback.onFailure(resultData.code, "加入群组失败");
                        }
                    } else {
                        if (callback != null)
                            callback.onFailure(resultData.code, "获取会话失败");
                    }
                }
            }

            @Override
            public void onFailure(int code, String strMsg, int taskId, int token, BaseError error) {
                if (callback != null)
                    callback.onFailure(code, strMsg);
            }
        }, PrefManager.getPrefString(Global.PREF_KEY_SYNC_RONG_CLOUD_VERSION + "_" + lineId, ""), lineId, 0);
    }

    /**
     * 加入群组
     */
    public static void joinGroup(final long lineId, String lineCode, final OnConversationListener callback) {
        // The lineId is sent as a string. Each join failure, from the server or the transport,
        // reaches the callback with code -1.
        UrlHttpManager.getInstance().joinGroup(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                if (resultData.isSuccess()) {
                    //加入群组成功，重新获取会话信息
                    reGetConversationDataOnLine(lineId, callback);
                } else {
                    if (callback != null)
                        callback.onFailure(-1, "加入群组失败");
                }
            }

            @Override
            public void onFailure(int code, String strMsg, int taskId, int token, BaseError error) {
                if (callback != null)
                    callback.onFailure(-1, "加入群组失败");
            }
        }, "" + lineId, lineCode, 0);
    }

    /**
     * Fetch used after joining a group. It sends an empty version and has neither the 9999 join
     * path nor a cache fallback, so it never calls joinGroup again. An empty conversationId fails
     * with code -1.
     */
    public static void reGetConversationDataOnLine(final long lineId, final OnConversationListener callback) {
        UrlHttpManager.getInstance().getChatRoomInfo(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                ChatRoomInfoParser p = (ChatRoomInfoParser) resultData.inflater();

                if (!StringUtils.isEmpty(p.conversationId)) {
                    //新版本会话id不为空，保存缓存
                    CacheFromSDUtil.saveCache(getCacheKey(lineId), resultData.getDataStr());

                    conversationMap.put(lineId, p);

                    if (callback != null)
                        callback.onSuccess(p);
                } else {
                    if (callback != null)
                        callback.onFailure(-1, "返回会话对象为空");
                }
            }

            @Override
            public void onFailure(int code, String strMsg, int taskId, int token, BaseError error) {
                if (callback != null)
                    callback.onFailure(code, strMsg);
            }
        }, "", lineId, 0);
    }

    /**
     * Joins the prefix, the lineId and the server time formatted as yyyy-MM-dd with no separator,
     * so the key for a line changes when the server date changes.
     */
    private static String getCacheKey(long lineId) {
        return "cache_key_conversation_key" + lineId + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "yyyy-MM-dd");
    }
}
