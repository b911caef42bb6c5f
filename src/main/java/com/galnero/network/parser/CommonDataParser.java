/*
 * Reads the "data" object of a home and personal-center response into a new CommonDataInfo stored
 * in commonDataInfo. Plain flags and strings are copied first. Two typed arrays are then routed by
 * each entry's "type" number into fixed slots: five compensation texts and three page-jump
 * title/url pairs. The index and user-center arrays are appended, in order, as inner-class items
 * to the info's lists, and the optional nested objects (spring, UI, notice, chat extra functions)
 * are built only when their key holds an object. When "data" is absent nothing is written, so the
 * field keeps whatever an earlier call left, possibly null.
 */
package com.galnero.network.parser;

import com.galnero.entity.CommonDataInfo;
import com.galnero.entity.NoticeMsgInfo;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页及个人中心数据解析类
 */
public class CommonDataParser extends JsonParser{

    /**
     * Result of the last parse that found a "data" object; null until then.
     */
    public CommonDataInfo commonDataInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(jsonObject != null){
                // Replaced on every parse that has data, so values from an earlier response are
                // dropped rather than merged into the new one.
                commonDataInfo = new CommonDataInfo();
                String lineOpenNumber = jsonObject.optString("line_opened_number");
                String ticketUrl = jsonObject.optString("ticket_url");
                // Read with opt* calls, so a missing key gives "" or 0. The three flags that
                // follow are true only when the value reads exactly "1"; a missing key, "0" or
                // "true" all give false.
                int orderKeepTime = jsonObject.optInt("order_keep_time");
                //显示包车功能
                commonDataInfo.showCharter = jsonObject.optString("show_charter").equals("1");
                //显示接送机功能
                commonDataInfo.showAirport = jsonObject.optString("show_airport").equals("1");
                //显示包车订单
                commonDataInfo.showCharteredOrder = jsonObject.optString("chartered_order_show").equals("1");
                commonDataInfo.setLineOpenNumber(lineOpenNumber);
                commonDataInfo.setTicketUrl(ticketUrl);
                commonDataInfo.setOrderKeepTime(orderKeepTime);
                // A missing phone key gives "" rather than null.
                commonDataInfo.setCustomerServicePhone(jsonObject.optString("customer_service_phone"));
                //解析赔付提示
                JSONArray jsonArray = jsonObject.optJSONArray("compensate_desc");
                // Each entry's "type" picks one of five slots: 1 is state, 2 is first, 3 is
                // not-first, 4 is first-Gou and 5 is not-first-Gou. Other types are ignored, and a
                // repeated type overwrites the earlier one, so the last one wins. For example,
                // [{type:2,detail:"A"},{type:2,detail:"B"}] leaves CompensateFirst as "B".
                if(jsonArray != null && jsonArray.length() > 0){
                    JSONObject obj;
                    // Reused for every entry and overwritten on each pass, so nothing carries over
                    // from one entry to the next.
                    int type = 0;
                    String detail = null;
                    for(int i = 0; i < jsonArray.length(); ++i){
                        obj = jsonArray.optJSONObject(i);
                        type = obj.optInt("type");
                        detail = obj.optString("detail");
                        if(type == 1){
                            commonDataInfo.setCompensateState(detail);
                        }else if(type == 2){
                            commonDataInfo.setCompensateFirst(detail);
                        }else if(type == 3){
                            commonDataInfo.setCompensateNotFirst(detail);
                        }else if(type == 4){
                            commonDataInfo.setCompensateFirstGou(detail);
                        }else if(type == 5){
                            commonDataInfo.setCompensateNotFirstGou(detail);
                        }

                    }
                }
                //解析三列跳转图标解析
                JSONArray pageArray = jsonObject.optJSONArray("page_jump_arr");
                // Same slot scheme for the three jump icons: types 1 to 3 set a title and its url
                // together, and a missing url becomes "".
                if(pageArray != null && pageArray.length() > 0){
                    JSONObject obj;
                    int type = 0;
                    String title = null;
                    String url = null;
                    for(int i = 0; i < pageArray.length(); ++i){
                        obj = pageArray.optJSONObject(i);
                        type = obj.optInt("type");
                        title = obj.optString("title");
                        url = obj.optString("url");
                        // No default branch, so types outside 1 to 3 are skipped silently.
                        switch (type) {
                            case 1:
                                commonDataInfo.setPageJump1(title);
                                commonDataInfo.setPageJumpUrl1(url);
                                break;
                            case 2:
                                commonDataInfo.setPageJump2(title);
                                commonDataInfo.setPageJumpUrl2(url);
                                break;
                            case 3:
                                commonDataInfo.setPageJump3(title);
                                commonDataInfo.setPageJumpUrl3(url);
                                break;
                        }
                    }
                }

                JSONArray indexItemArray = jsonObject.optJSONArray("index_item_list");
                // Unlike the slot arrays above, every entry becomes an IndexItem appended in array
                // order, with no filtering by type or status, and duplicates are kept.
                if (indexItemArray != null && indexItemArray.length() > 0) {
                    for (int i = 0; i < indexItemArray.length(); i++) {
                        JSONObject item = indexItemArray.optJSONObject(i);
                        int type = item.optInt("type");
                        String title = item.optString("title");
                        int status = item.optInt("status");
                        String jump_url = item.optString("jump_url");
                        String label = item.optString("label");
                        // IndexItem is an inner class, so it has to be created through the outer
                        // commonDataInfo instance assigned at the start of this block.
                        CommonDataInfo.IndexItem indexItem = Objects.requireNonNull(commonDataInfo).new IndexItem();
                        indexItem.type = type;
                        indexItem.title = title;
                        indexItem.status = status;
                        indexItem.jumpUrl = jump_url;
                        indexItem.label = label;
                        commonDataInfo.indexItemList.add(indexItem);
                    }
                }

                // Same append-in-order handling as the index items, with icon_url read instead of
                // label.
                JSONArray userCenterArray = jsonObject.optJSONArray("user_center_item_list");
                if (userCenterArray != null && userCenterArray.length() > 0) {
                    for (int i = 0; i < userCenterArray.length(); i++) {
                        JSONObject item = userCenterArray.optJSONObject(i);
                        int type = item.optInt("type");
                        String title = item.optString("title");
                        int status = item.optInt("status");
                        String jump_url = item.optString("jump_url");
                        String icon_url = item.optString("icon_url");
                        CommonDataInfo.UserCenterItem userCenterItem = commonDataInfo.new UserCenterItem();
                        userCenterItem.type = type;
                        userCenterItem.title = title;
                        userCenterItem.status = status;
                        userCenterItem.jumpUrl = jump_url;
                        userCenterItem.iconUrl = icon_url;
                        commonDataInfo.userCenterItemList.add(userCenterItem);
                    }
                }

                // The start and end dates are copied as raw strings and are not parsed here.
                // springConfig is only assigned when the key holds an object.
                JSONObject springObject = jsonObject.optJSONObject("spring_config");
                if (springObject != null) {
                    commonDataInfo.springConfig = commonDataInfo.new SpringConfig();
                    commonDataInfo.springConfig.startDate = springObject.optString("start_date");
                    commonDataInfo.springConfig.endDate = springObject.optString("end_date");
                }

                // Same as the spring block, plus a url. uiConfig is left untouched when
                // "ui_config" is absent.
                JSONObject uiConfigObject = jsonObject.optJSONObject("ui_config");
                if (uiConfigObject != null) {
                    commonDataInfo.uiConfig = commonDataInfo.new UIConfig();
                    commonDataInfo.uiConfig.startDate = uiConfigObject.optString("start_date");
                    commonDataInfo.uiConfig.endDate = uiConfigObject.optString("end_date");
                    commonDataInfo.uiConfig.url = uiConfigObject.optString("url");
                }

                // Parsing of the notice is delegated to NoticeMsgInfo.parse, and the result is
                // attached only after that call returns. If it throws, the exception leaves
                // parser, and the POI, chat and SSL values below are never set.
                JSONObject noticeObject = jsonObject.optJSONObject("notice");
                if (noticeObject != null) {
                    NoticeMsgInfo noticeMsgInfo = new NoticeMsgInfo();
                    noticeMsgInfo.parse(noticeObject);
                    commonDataInfo.noticeMsgInfo = noticeMsgInfo;
                }

                //POI查询类型
                commonDataInfo.poiSearchTypes = jsonObject.optString("poi_search_types");

                //聊天扩展功能配置初始化
                JSONObject chatExtraFunctionConfigObject = jsonObject.optJSONObject("chat_extra_function_config");
                // The camera, picture and position switches each fall back to 0 when their key is
                // missing.
                if (chatExtraFunctionConfigObject != null) {
                    CommonDataInfo.ChatExtraFunctionConfig chatExtraFunctionConfig = Objects.requireNonNull(new CommonDataInfo()).new ChatExtraFunctionConfig();
                    chatExtraFunctionConfig.camera = chatExtraFunctionConfigObject.optInt("camera", 0);
                    chatExtraFunctionConfig.picture = chatExtraFunctionConfigObject.optInt("picture", 0);
                    chatExtraFunctionConfig.position = chatExtraFunctionConfigObject.optInt("position", 0);
                    commonDataInfo.chatExtraFunctionConfig = chatExtraFunctionConfig;
                }
                //SSL证书配置
                int sslConfig = jsonObject.optInt("ssl_config");
                // Falls back to 0 when "ssl_config" is missing.
                commonDataInfo.setSslConfig(sslConfig);
            }
        }
    }
}
