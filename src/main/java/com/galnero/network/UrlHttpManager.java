/*
 * Gathers the app's server calls behind one lazily created shared object. Each request method
 * packs its arguments into a new RequestParams as key/value pairs and builds a fresh HttpContext.
 * Most then pass that context an endpoint constant inherited from HttpAddress, the caller's
 * UrlHttpListener, a parser class (or null) for the reply and the caller's int token. Most numbers
 * become text by concatenation with an empty string, so a boxed null goes out as the word null
 * rather than being dropped. Some calls set the show-message-notice flag to false first, and
 * because the HttpContext is new each time, that setting touches only that one request. The object
 * holds no request state, so calls need no particular order, and cancelAll and cancelByTag reach
 * pending work through VolleyManager rather than HttpContext.
 */
package com.galnero.network;

import android.os.Build;
import android.text.TextUtils;

import com.galnero.common.network.DownlaodListener;
import com.galnero.common.network.RequestParams;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CarRentalInfo;
import com.galnero.entity.UserInfo;
import com.galnero.network.parser.ActivityAdParser;
import com.galnero.network.parser.ActivityFlowParser;
import com.galnero.network.parser.AdListParser;
import com.galnero.network.parser.AddCouponParser;
import com.galnero.network.parser.AddPassengerParser;
import com.galnero.network.parser.ApkPatchParser;
import com.galnero.network.parser.AreaLineCalenderParser;
import com.galnero.network.parser.AreaLineRecommendListParser;
import com.galnero.network.parser.AreaListParser;
import com.galnero.network.parser.BusinessLineParser;
import com.galnero.network.parser.CarRentalListParser;
import com.galnero.network.parser.CarRentalParser;
import com.galnero.network.parser.CashEaringsParser;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.network.parser.CheckNewVersionParser;
import com.galnero.network.parser.CityParser;
import com.galnero.network.parser.CommonAddressParser;
import com.galnero.network.parser.CommonDataParser;
import com.galnero.network.parser.CommuterTimeParser;
import com.galnero.network.parser.CompanyLinesParser;
import com.galnero.network.parser.CompensateDescParser;
import com.galnero.network.parser.CompensateStateParser;
import com.galnero.network.parser.CompensateSubmitParser;
import com.galnero.network.parser.CountsParser;
import com.galnero.network.parser.CouponEarningsParser;
import com.galnero.network.parser.CouponListParser;
import com.galnero.network.parser.CurrentGPSParser;
import com.galnero.network.parser.CusLineListParser;
import com.galnero.network.parser.CustomBusinessListParser;
import com.galnero.network.parser.DayTicketsParser;
import com.galnero.network.parser.EnterpriseParser;
import com.galnero.network.parser.EvaluateDetailParser;
import com.galnero.network.parser.GetChatTokenParser;
import com.galnero.network.parser.GetConversationParser;
import com.galnero.network.parser.HistoryLinesParser;
import com.galnero.network.parser.HistorySearchParser;
import com.galnero.network.parser.HomeRecommendParser;
import com.galnero.network.parser.HotCityListParser;
import com.galnero.network.parser.ImageCodeParser;
import com.galnero.network.parser.LineBaseParser;
import com.galnero.network.parser.LineInsuranceParser;
import com.galnero.network.parser.LineListParser;
import com.galnero.network.parser.LineRecommendParser;
import com.galnero.network.parser.LineScheduleListParser;
import com.galnero.network.parser.LineTripParser;
import com.galnero.network.parser.LineTypeParser;
import com.galnero.network.parser.LoginParser;
import com.galnero.network.parser.MemberGroupListParser;
import com.galnero.network.parser.MemberMessageParser;
import com.galnero.network.parser.MemberPreSellInfoParser;
import com.galnero.network.parser.MonthTicketListParser;
import com.galnero.network.parser.MyFeedBackListParser;
import com.galnero.network.parser.MyLineListParser;
import com.galnero.network.parser.MyOrderDetailParser;
import com.galnero.network.parser.MyOrderParser;
import com.galnero.network.parser.MyPlayAroundOrderParser;
import com.galnero.network.parser.MyTicketListParser;
import com.galnero.network.parser.MyValidLineListParser;
import com.galnero.network.parser.MyWalletParser;
import com.galnero.network.parser.NearSiteListParser;
import com.galnero.network.parser.OnAndOffSiteListParser;
import com.galnero.network.parser.PageDetailParser;
import com.galnero.network.parser.PassengerListParser;
import com.galnero.network.parser.PayCarRentalParser;
import com.galnero.network.parser.PayConfirmParser;
import com.galnero.network.parser.PayLineParser;
import com.galnero.network.parser.PayTypeParser;
import com.galnero.network.parser.PlayCategoryParser;
import com.galnero.network.parser.PlayCityParser;
import com.galnero.network.parser.PlayProductParser;
import com.galnero.network.parser.PlayThemeParser;
import com.galnero.network.parser.PreSellLineParser;
import com.galnero.network.parser.QueryLineListParser;
import com.galnero.network.parser.RecommendActivityParser;
import com.galnero.network.parser.RecommendCouponParser;
import com.galnero.network.parser.RefundAmountParser;
import com.galnero.network.parser.RefundListParser;
import com.galnero.network.parser.RefundTicketParser;
import com.galnero.network.parser.SchoolLineRecommendParser;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.network.parser.StartNewLineParser;
import com.galnero.network.parser.TabIndexMenuParser;
import com.galnero.network.parser.TicketConfigParser;
import com.galnero.network.parser.TicketInfoParser;
import com.galnero.network.parser.UnPayOrdersParser;
import com.galnero.network.parser.UploadAvatarParser;
import com.galnero.network.parser.UserGuideParser;
import com.galnero.network.parser.UserInfoParser;
import com.galnero.network.parser.VolunteerParser;
import com.galnero.network.parser.WalletFlowParser;
import com.galnero.network.parser.WalletPayParser;
import com.galnero.network.parser.WxLoginParser;
import com.galnero.utils.StringUtil;

import java.io.File;

/**
 * Implementing HttpAddress is what lets the URL_ endpoint constants be named here without
 * qualification. Besides the singleton reference the class declares no fields, so nothing from one
 * request carries into the next through this object.
 */
public class UrlHttpManager implements HttpAddress {

    /**
     * Filled on the first getInstance call and kept afterwards; nothing in this class sets it back
     * to null.
     */
    private static UrlHttpManager instance;

    /**
     * Private, so getInstance is the only way to obtain the object. The constructor has nothing to
     * set up because every request method works from its own arguments alone.
     */
    private UrlHttpManager() {

    }

    /**
     * Returns the shared object, creating it on the first call only. Callers may hold the result
     * anywhere, since each request method starts from a new RequestParams and a new HttpContext
     * rather than from fields on this object.
     */
    public static UrlHttpManager getInstance() {
        if (instance == null) {
            instance = new UrlHttpManager();
        }
        return instance;
    }

    /**
     * Hands cancellation to the object from VolleyManager.newInstance() instead of going through
     * an HttpContext, and needs none of the int values the request methods return.
     */
    public void cancelAll() {
        VolleyManager.newInstance().cancelAll();
    }

    /**
     * Forwards the tag string to VolleyManager. Among the methods here, only the five-argument
     * getLinePath hands a tag to HttpContext; all others call the get, post or upload forms that
     * take no tag.
     */
    public void cancelByTag(String tag) {
        VolleyManager.newInstance().cancelByTag(tag);
    }

    /**
     * Posts a new line-ticket order and reads the reply with PayLineParser, the same parser
     * payOrder uses. Each of the twelve arguments between callback and token becomes exactly one
     * key, with mobile sent as contact_mobile and inviteCode as ddb_src_id.
     */
    public int submitLineOrder(UrlHttpListener<String> callback, String lineCode, String dateStr,
                               long couponId, double totalPrice, double realPrice, String ticketModel,
                               int number, String mobile, int insuranceFlag, int insuranceAmount, String insuranceMemberList, String inviteCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);
        params.addParams("date_str", dateStr);
        // Numbers become text by concatenation with an empty string. A couponId of 0 is sent as 0,
        // a totalPrice of 25.0 as 25.0 (Double.toString keeps the trailing .0), and a realPrice of
        // 19.5 as 19.5.
        params.addParams("coupon_id", "" + couponId);
        params.addParams("total_price", "" + totalPrice);
        params.addParams("real_price", "" + realPrice);
        params.addParams("ticket_model", ticketModel);
        params.addParams("number", "" + number);
        params.addParams("contact_mobile", mobile);
        params.addParams("insurance_flag", "" + insuranceFlag);
        params.addParams("insurance_amount", "" + insuranceAmount);
        // insuranceMemberList and inviteCode are already Strings. The empty-string concatenation
        // here and on the next line changes nothing except turning a null reference into the
        // four-letter text null, whereas lineCode, ticketModel and mobile are handed to addParams
        // as they are.
        params.addParams("insurance_member_list", "" + insuranceMemberList);
        params.addParams("ddb_src_id", "" + inviteCode);
        // A fresh HttpContext is built for this call, so the flag set on the next line applies
        // only to this order submission and never to later requests.
        HttpContext stringUrlHttpUtils = new HttpContext();
        stringUrlHttpUtils.setShowMsgNotice(false);
        // Sent by POST; whatever int HttpContext.post returns is passed straight back to the
        // caller unchanged.
        return stringUrlHttpUtils.post(URL_SUBMIT_LINE_ORDER, callback, params, PayLineParser.class, token);
    }


    /**
     * Pays an existing order, named by its order number, through the channel payType, which is
     * sent as its decimal text. Like submitLineOrder it uses POST, turns the notice flag off and
     * parses with PayLineParser, so both replies go through the same parser class.
     */
    public int payOrder(UrlHttpListener<String> callback, String orderNumber, int payType, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);
        params.addParams("pay_type", "" + payType);
        HttpContext stringUrlHttpUtils = new HttpContext();
        stringUrlHttpUtils.setShowMsgNotice(false);
        return stringUrlHttpUtils.post(URL_PAY_ORDER, callback, params, PayLineParser.class, token);
    }

    /**
     * Confirms payment of a line order by GET. orderId goes out under order_number, the key
     * payOrder uses, and PayConfirmParser reads the reply; getCarRentalConfirm uses that parser
     * too for rental orders.
     */
    public int confirmPayToken(UrlHttpListener<String> callback, String orderId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderId);
        params.addParams("dada_flag", "1");//返回dada info
        HttpContext stringUrlHttpUtils = new HttpContext();
        stringUrlHttpUtils.setShowMsgNotice(false);
        return stringUrlHttpUtils.get(URL_CONFIRM_PAY, callback, params, PayConfirmParser.class, token);
    }

    /**
     * Verifies a mobile number with its auth code by GET and parses the reply with LoginParser.
     * Besides the two caller values it attaches two device details read at call time, so the
     * request carries four keys.
     */
    public int login(UrlHttpListener<String> callback, String mobileStr, String auth_code, int token) {
        RequestParams params = new RequestParams();
        params.addParams("mobile", mobileStr);
        params.addParams("auth_code", auth_code);
        // Build.MODEL is the device model name and Build.VERSION.RELEASE the user-visible Android
        // version string; neither depends on the arguments, and both are read fresh on every call.
        params.addParams("device_model", Build.MODEL);
        params.addParams("sys_version", Build.VERSION.RELEASE);

        // Uses a default HttpContext without turning the notice flag off, unlike wxLogin and
        // wxBindUser, which clear it.
        return new HttpContext().get(URL_MENBER_VERIFY, callback, params, LoginParser.class, token);
    }

    /**
     * Sends mobile, code, sign and key by GET, each under a key equal to its parameter name. It
     * passes null in place of a parser class, as setUserInfo, logout and several other calls here
     * do.
     */
    public int authMsg(UrlHttpListener<String> callback, String mobile, String code, String sign, String key, int token) {

        RequestParams params = new RequestParams();
        params.addParams("mobile", mobile);
        params.addParams("code", code);
        params.addParams("sign", sign);
        params.addParams("key", key);
        return new HttpContext().get(URL_AUTH_MSG, callback, params, null, token);
    }

    /**
     * Still builds an empty RequestParams because HttpContext.get takes one even when no keys are
     * needed; ImageCodeParser reads the reply.
     */
    public int getImageCode(UrlHttpListener<String> callback, int token) {

        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_IMAGE_CODE, callback, params, ImageCodeParser.class, token);
    }

    /**
     * Requests a page of lines between a boarding and an alighting location by GET.
     * getPreSaleLines and getRealLines build the same eleven keys in the same order; the first
     * differs only in its endpoint, the second only in parsing with QueryLineListParser instead of
     * LineListParser.
     */
    public int realLines(UrlHttpListener<String> callback, String onSiteCityCode, Double on_site_lng,
                         Double on_site_lat, String offSiteCityCode, Double off_site_lng,
                         Double off_site_lat, String page_size, String page_index,
                         String startTime, String maxStartTime, String minStartTime, int token) {

        RequestParams params = new RequestParams();
        params.addParams("on_city_code", onSiteCityCode);
        params.addParams("off_city_code", offSiteCityCode);
        // The coordinates are boxed Doubles. Concatenation sends 121.5 as 121.5, and a null
        // coordinate as the text null instead of leaving the key out.
        params.addParams("on_site_lng", "" + on_site_lng);
        params.addParams("on_site_lat", "" + on_site_lat);
        params.addParams("off_site_lng", "" + off_site_lng);
        params.addParams("off_site_lat", "" + off_site_lat);
        // Paging and the three time values arrive as Strings and are added untouched, so their
        // format is whatever the caller supplies.
        params.addParams("page_size", page_size);
        params.addParams("page_index", page_index);
        params.addParams("start_time", startTime);
        params.addParams("max_start_time", maxStartTime);
        params.addParams("min_start_time", minStartTime);
        // The notice flag is turned off on this instance only, just before the GET.
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);

        return urlHttpUtils.get(URL_REAL_LINES, callback, params, LineListParser.class, token);
    }

    // 预售
    public int getPreSaleLines(UrlHttpListener<String> callback, String onSiteCityCode, Double on_site_lng,
                               Double on_site_lat, String offSiteCityCode, Double off_site_lng,
                               Double off_site_lat, String page_size, String page_index,
                               String startTime, String maxStartTime, String minStartTime, int token) {

        // Packs exactly the keys realLines packs. Only the endpoint constant at the end differs,
        // so a key change in one of these three builders needs the same edit in the other two.
        RequestParams params = new RequestParams();
        params.addParams("on_city_code", onSiteCityCode);
        params.addParams("off_city_code", offSiteCityCode);
        params.addParams("on_site_lng", "" + on_site_lng);
        params.addParams("on_site_lat", "" + on_site_lat);
        params.addParams("off_site_lng", "" + off_site_lng);
        params.addParams("off_site_lat", "" + off_site_lat);
        params.addParams("page_size", page_size);
        params.addParams("page_index", page_index);
        params.addParams("start_time", startTime);
        params.addParams("max_start_time", maxStartTime);
        params.addParams("min_start_time", minStartTime);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);

        return urlHttpUtils.get(URL_GET_PRE_SALE_LINES, callback, params, LineListParser.class, token);
    }

    //返回跨区线路
    public int requestAreaLineList(UrlHttpListener<String> callback, String onSiteCityCode, long onSiteAreaId,
                                   String offSiteCityCode, long offSiteAreaId,
                                   String startDate, String minTime, String maxTime, int pageIndex, int pageSize, int token) {

        // Requests a page of cross-area lines by GET and reads the reply with HistoryLinesParser,
        // the parser getHistoryLines and getRecommendLines also use. Paging ints are concatenated,
        // so pageIndex 1 and pageSize 20 go out as 1 and 20.
        RequestParams params = new RequestParams();
        params.addParams("start_city_code", onSiteCityCode);
        params.addParams("start_area_id", "" + onSiteAreaId);
        // When StringUtil.isEmptyString reports the destination city code empty, neither
        // end_city_code nor end_area_id is added. offSiteAreaId is then ignored and the request
        // carries only the start side.
        if (!StringUtil.isEmptyString(offSiteCityCode)) {
            params.addParams("end_city_code", "" + offSiteCityCode);
            params.addParams("end_area_id", "" + offSiteAreaId);
        }
        params.addParams("min_start_time", minTime);
        params.addParams("max_start_time", maxTime);
        // startDate is already a String; the concatenation matters only for null, which would go
        // out as the text null.
        params.addParams("start_date", "" + startDate);
        params.addParams("page_index", "" + pageIndex);
        params.addParams("page_size", "" + pageSize);

        HttpContext urlHttpUtils = new HttpContext();

        return urlHttpUtils.get(URL_GET_AREA_LINE_LIST, callback, params, HistoryLinesParser.class, token);
    }

    /**
     * Joins the line with the given id by POST. lineId goes out as its decimal text under line_id,
     * and the reply is parsed with LineListParser, the list parser realLines uses.
     */
    public int joinLine(UrlHttpListener<String> callback, long lineId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("line_id", "" + lineId);

        return new HttpContext().post(URL_JOIN_LINES, callback, params, LineListParser.class, token);
    }

    /**
     * Takes the same four coordinates, paging and time bounds as realLines, but no city codes and
     * no start_time. It sends them by GET to its own endpoint and parses with CusLineListParser.
     */
    public int cusLines(UrlHttpListener<String> callback, Double on_site_lng,
                        Double on_site_lat, Double off_site_lng, Double off_site_lat, String page_size,
                        String page_index, String maxStartTime, String minStartTime, int token) {
        RequestParams params = new RequestParams();
        params.addParams("on_site_lng", "" + on_site_lng);
        params.addParams("on_site_lat", "" + on_site_lat);
        params.addParams("off_site_lng", "" + off_site_lng);
        params.addParams("off_site_lat", "" + off_site_lat);
        params.addParams("page_size", page_size);
        params.addParams("page_index", page_index);
        params.addParams("max_start_time", maxStartTime);
        params.addParams("min_start_time", minStartTime);

        return new HttpContext().get(URL_CUS_LINES, callback, params, CusLineListParser.class, token);
    }

    /**
     * Posts a proposed new line described by a start and an end place, each with title, city,
     * area, their ids and coordinates, plus start time and mileage. All sixteen values are Strings
     * and go out under keys equal to the parameter names.
     */
    public int startNewLine(UrlHttpListener<String> callback, String start_time, String start_title, String start_city,
                            String start_area, String start_city_id, String start_area_id, String start_lng,
                            String start_lat, String end_title, String end_city, String end_area, String end_city_id,
                            String end_area_id, String end_lng, String end_lat, String mileage, int token) {
        RequestParams params = new RequestParams();
        // Some values are prefixed with an empty string and some are not. For String arguments the
        // only effect is that a null becomes the text null in the prefixed ones, while the others
        // hand addParams the null itself.
        params.addParams("start_time", "" + start_time);
        params.addParams("start_title", "" + start_title);
        params.addParams("start_city", start_city);
        params.addParams("start_area", start_area);
        params.addParams("start_city_id", "" + start_city_id);
        params.addParams("start_area_id", "" + start_area_id);
        params.addParams("start_lng", start_lng);
        params.addParams("start_lat", start_lat);
        params.addParams("end_title", "" + end_title);
        params.addParams("end_city", "" + end_city);
        params.addParams("end_area", end_area);
        params.addParams("end_city_id", "" + end_city_id);
        params.addParams("end_area_id", "" + end_area_id);
        params.addParams("end_lng", "" + end_lng);
        params.addParams("end_lat", end_lat);
        params.addParams("mileage", mileage);

        return new HttpContext().post(URL_START_NEW_LINES, callback, params, StartNewLineParser.class, token);
    }

    /**
     * Fetches a line's trip for one date by GET. lineId is sent under tog_line_id, the key
     * getConversationId uses as well, next to line_code and start_date.
     */
    public int getLineTrip(UrlHttpListener<String> callback, long lineId, String code, String date, int token) {
        RequestParams params = new RequestParams();
        params.addParams("tog_line_id", "" + lineId);
        params.addParams("line_code", code);
        params.addParams("start_date", date);

        return new HttpContext().get(URL_GET_LINE_TRIP, callback, params, LineTripParser.class, token);
    }

    /**
     * Convenience overload that delegates with a null tag, so both forms build identical
     * parameters and use the same parser.
     */
    public int getLinePath(UrlHttpListener<String> callback, String lineCode, Object extraObj, int token) {
        return getLinePath(callback, lineCode, extraObj, token, null);
    }

    /**
     * Fetches a line's stops by GET with OnAndOffSiteListParser, the parser getOnAndOffSizeData
     * also uses. This is the only method here that forwards a tag to HttpContext, the same kind of
     * string that cancelByTag accepts.
     */
    public int getLinePath(UrlHttpListener<String> callback, String lineCode, Object extraObj, int token, String tag) {
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);
        // extraObj is attached without a key, through addExtraObj rather than addParams, so it is
        // not one of the named string values.
        params.addExtraObj(extraObj);
        return new HttpContext().get(URL_GET_LINE_PATH, callback, params, OnAndOffSiteListParser.class, token, tag);
    }

    /**
     * Parameterless query; the empty RequestParams is still required by HttpContext.get, and
     * MyValidLineListParser reads the reply.
     */
    public int getMyValidLineList(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();

        return new HttpContext().get(URL_GET_MY_VALID_LINE_LIST, callback, params, MyValidLineListParser.class, token);
    }

    public int getUserInfo(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();

        return new HttpContext().get(URL_GET_MEMBER_INFO, callback, params, UserInfoParser.class, token);
    }

    /**
     * Sends nickname, avatar and sex from the given UserInfo by GET, with no parser. The fields
     * are read before any request is built, so a null userInfo throws NullPointerException here
     * and no request goes out.
     */
    public int setUserInfo(UrlHttpListener<String> callback, UserInfo userInfo, int token) {
        RequestParams params = new RequestParams();
        params.addParams("nickname", userInfo.nickname);
        params.addParams("avatar", userInfo.avatar);
        params.addParams("sex", "" + userInfo.sex);

        return new HttpContext().get(URL_SET_MEMBER_INFO, callback, params, null, token);
    }

    /**
     * The code being redeemed travels under invite_code, and AddCouponParser reads the reply.
     */
    public int addCoupon(UrlHttpListener<String> callback, String code, int token) {
        RequestParams params = new RequestParams();
        params.addParams("invite_code", "" + code);

        return new HttpContext().get(URL_ADD_COUPON, callback, params, AddCouponParser.class, token);
    }

    /**
     * Paging arrives as ints here, unlike myOrders, which takes Strings. The reply uses
     * CouponListParser, shared with getCouponUnlalidList and getValidCouponList.
     */
    public int getCouponList(UrlHttpListener<String> callback, int pageIndex, int pageSize, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);

        return new HttpContext().get(URL_GET_COUPON_LIST, callback, params, CouponListParser.class, token);
    }

    /**
     * Builds the same two paging keys as getCouponList in the same order; only the endpoint
     * constant differs.
     */
    public int getCouponUnlalidList(UrlHttpListener<String> callback, int pageIndex, int pageSize, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        return new HttpContext().get(URL_GET_COUPON_UNVALID_LIST, callback, params, CouponListParser.class, token);
    }

    /**
     * Lists coupons for a prospective order. It sends the line_code, date_str and ticket_model
     * keys that submitLineOrder also sends, plus paging and buy_number, so callers pass the values
     * they will later use for the order.
     */
    public int getValidCouponList(UrlHttpListener<String> callback, String lineCode, String dateStrs, String ticketModel, int pageIndex, int pageSize, int buyNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);
        params.addParams("date_str", dateStrs);
        params.addParams("ticket_model", ticketModel);
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        params.addParams("buy_number", "" + buyNumber);

        return new HttpContext().get(URL_GET_VALID_COUPON_LIST, callback, params, CouponListParser.class, token);
    }

    //线路站点信息
    public int getOnAndOffSizeData(UrlHttpListener<String> callback, String code, int token) {
        // Same key and parser as getLinePath, but a different endpoint and no extra object or tag.
        // code is concatenated, so a null goes out as the text null.
        RequestParams params = new RequestParams();
        params.addParams("line_code", "" + code);

        return new HttpContext().get(URL_GET_ON_AND_OFF_SIZE_DATA, callback, params, OnAndOffSiteListParser.class, token);
    }

    //同行,票务线路基础信息
    public int getLineBaseInfo(UrlHttpListener<String> callback, String lineCode, String startDate, int token) {
        // This overload identifies the line by line_code. It is the only method here that builds
        // its HttpContext with the two-argument constructor.
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);
        params.addParams("start_date", startDate);
        // The second argument evaluates to 300000 as a long (5 × 60 × 1000). Both it and true go
        // to the HttpContext constructor, and the notice flag is then cleared on that same
        // instance.
        HttpContext httpContext = new HttpContext(true, 5 * 60 * 1000L);
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_REAL_LINE_BASE, callback, params, LineBaseParser.class, token);
    }

    //预售线路基础信息
    public int getLineBaseInfo(UrlHttpListener<String> callback, String lineId, long onSiteId, long offSiteId, String startDate, int token) {
        // Same endpoint and parser as the other overload, but it identifies the line by
        // together_line_id plus boarding and alighting site ids and uses a default HttpContext.
        // Site ids of 0 would be sent as 0, not omitted.
        RequestParams params = new RequestParams();
        params.addParams("together_line_id", lineId);
        params.addParams("on_site_id", "" + onSiteId);
        params.addParams("off_site_id", "" + offSiteId);
        params.addParams("start_date", startDate);

        return new HttpContext().get(URL_REAL_LINE_BASE, callback, params, LineBaseParser.class, token);
    }

    //时间表
    public int getLineScheduleList(UrlHttpListener<String> callback, String lineCode, int token) {
        // Shares endpoint and parser with getLineScheduleListByAreaLine, which adds only the
        // pre_sale key on top of line_code.
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);

        return new HttpContext().get(URL_REAL_LINE_SCHEDULE_LIST, callback, params, LineScheduleListParser.class, token);
    }

    //时间表  跨地区
    public int getLineScheduleListByAreaLine(UrlHttpListener<String> callback, String lineCode, String preSale, int token) {
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);
        params.addParams("pre_sale", preSale);

        return new HttpContext().get(URL_REAL_LINE_SCHEDULE_LIST, callback, params, LineScheduleListParser.class, token);
    }

    /**
     * Paging values come in as Strings and are added untouched; passing 10 and 1 sends exactly
     * those texts. myPlayAroundOrders, getMemberPreSellList and getFeedBackList use the same
     * String paging shape.
     */
    public int myOrders(UrlHttpListener<String> callback, String pageSize, String pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_size", pageSize);
        params.addParams("page_index", pageIndex);

        return new HttpContext().get(URL_GET_MEMBER_ORDERS, callback, params, MyOrderParser.class, token);
    }

    /**
     * Same paging keys as myOrders, but a different endpoint and MyPlayAroundOrderParser.
     */
    public int myPlayAroundOrders(UrlHttpListener<String> callback, String pageSize, String pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_size", pageSize);
        params.addParams("page_index", pageIndex);

        return new HttpContext().get(URL_GET_MEMBER_PLAY_AROUND_BUS_ORDERS, callback, params, MyPlayAroundOrderParser.class, token);
    }

    public int myOrdersDetail(UrlHttpListener<String> callback, String orderNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);

        return new HttpContext().get(URL_ORDER_DETAIL, callback, params, MyOrderDetailParser.class, token);
    }

    /**
     * Sends the same order_number key as myOrdersDetail and reads the reply with
     * MyOrderDetailParser too, so a cancel reply is parsed with the detail parser.
     */
    public int cancelOrder(UrlHttpListener<String> callback, String orderNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);
        return new HttpContext().get(URL_CANCEL_ORDER, callback, params, MyOrderDetailParser.class, token);
    }

    /**
     * lineType is a String passed through unchanged, before the two String paging values.
     */
    public int myLineList(UrlHttpListener<String> callback, String lineType, String pageSize, String pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("line_type", lineType);
        params.addParams("page_size", pageSize);
        params.addParams("page_index", pageIndex);

        return new HttpContext().get(URL_GET_MY_LINE_LIST, callback, params, MyLineListParser.class, token);
    }

    public int getMemberPreSellList(UrlHttpListener<String> callback, String pageSize, String pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_size", pageSize);
        params.addParams("page_index", pageIndex);

        return new HttpContext().get(URL_GET_MEMBER_PRE_SALE_LINES, callback, params, MemberPreSellInfoParser.class, token);
    }

    /**
     * Parameterless; the reply goes to MyTicketListParser.
     */
    public int getCurrentTicket(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_CURRENT_TICKET, callback, params, MyTicketListParser.class, token);
    }

    /**
     * Posts one saved address with no parser. Coordinates go through String.valueOf, which gives
     * the same text as empty-string concatenation for a double, so 31.2 becomes 31.2.
     */
    public int setCommonAddress(UrlHttpListener<String> callback, double lat, double lng, String type, String title, String startTime, int token) {
        RequestParams params = new RequestParams();
        params.addParams("loc_lat", String.valueOf(lat));
        params.addParams("loc_lng", String.valueOf(lng));
        params.addParams("type", type);
        params.addParams("title", title);
        // The six province, city and area fields are sent as empty strings on every call, so only
        // coordinates, type, title and start time carry the caller's data.
        // setMemberCommonAddressNew instead sends a home and a company entry together with city
        // codes.
        params.addParams("province_id", "");
        params.addParams("city_id", "");
        params.addParams("area_id", "");
        params.addParams("province", "");
        params.addParams("city", "");
        params.addParams("area", "");
        params.addParams("start_time", startTime);

        return new HttpContext().post(URL_SET_COMMON_ADDRESS, callback, params, null, token);
    }

    /**
     * Posts free text with its context—line code, order id, feedback type and source—all Strings
     * added unchanged, and gives no parser.
     */
    public int feedBack(UrlHttpListener<String> callback, String content, String lineCode, String orderId, String feedbackType, String feedbackSource, int token) {
        RequestParams params = new RequestParams();
        params.addParams("content", content);
        params.addParams("line_code", lineCode);
        params.addParams("order_id", orderId);
        params.addParams("feedback_type", feedbackType);
        params.addParams("feedback_source", feedbackSource);
        return new HttpContext().post(URL_FEED_BACK, callback, params, null, token);
    }

    /**
     * Posts a praise type for a driver on a given line and date, with no parser. The ids and type
     * are converted by concatenation, so a driverId of 1001 goes out as 1001.
     */
    public int addDriverComment(UrlHttpListener<String> callback, long driverId, int praiseType, String lineCode, String startDate, int token) {
        RequestParams params = new RequestParams();
        params.addParams("driver_id", "" + driverId);
        params.addParams("praise_type", "" + praiseType);
        params.addParams("line_code", "" + lineCode);
        params.addParams("start_date", "" + startDate);
        params.addParams("driver_id", "" + driverId);
        return new HttpContext().post(URL_SET_DRIVER_COMMENT, callback, params, null, token);
    }

    /**
     * Sends line_code by GET with the notice flag cleared and no parser.
     */
    public int requestOpenLine(UrlHttpListener<String> callback, String lineCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_REQUEST_OPEN, callback, params, null, token);
    }

    /**
     * Sends no parameters and no parser; this method only makes the request and touches no local
     * state.
     */
    public int logout(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_LOGOUT, callback, params, null, token);
    }

    /**
     * shareType and shareTarget are sent on every call; ex_data is added only when extra has text.
     */
    public int getShareData(UrlHttpListener<String> callback, int shareType, String shareTarget, String extra, int token) {
        RequestParams params = new RequestParams();
        params.addParams("share_type", "" + shareType);
        params.addParams("share_target", shareTarget);
        // TextUtils.isEmpty is true for both null and a zero-length string, so either case leaves
        // out ex_data instead of sending an empty or null value.
        if (!TextUtils.isEmpty(extra)) {
            params.addParams("ex_data", extra);
        }
        return new HttpContext().get(URL_GET_SHARE, callback, params, ShareDataParser.class, token);
    }

    /**
     * Posts two event names, with no parser, to a fixed absolute address written inline instead of
     * an HttpAddress constant. Changing that host means editing this method, not HttpAddress.
     */
    public int reportData(UrlHttpListener<String> callback, String trigger_event, String page_event, int token) {
        RequestParams params = new RequestParams();
        params.addParams("trigger_event", trigger_event);
        params.addParams("page_event", page_event);
        return new HttpContext().post("http://report.transit.example/report/stat", callback, params, null, token);
    }

    /**
     * Sends a date range as two Strings plus int paging converted by concatenation;
     * DayTicketsParser reads the reply.
     */
    public int getDayTickets(UrlHttpListener<String> callback, String startDate, String endDate, int pageSize, int pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("start_date", startDate);
        params.addParams("end_date", endDate);
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        return new HttpContext().get(URL_GET_DAY_TICKETS, callback, params, DayTicketsParser.class, token);
    }

    public int getMonthTicketCount(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_TICKET_COUNT, callback, params, MonthTicketListParser.class, token);
    }

    /**
     * Sends one city_code; the reply goes to CityParser.
     */
    public int requestCityData(UrlHttpListener<String> callback, String cityCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("city_code", cityCode);
        return new HttpContext().get(URL_GET_CITY_DATA, callback, params, CityParser.class, token);
    }

    public int getCommonData(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_COMMON_DATA, callback, params, CommonDataParser.class, token);
    }

    /**
     * Takes no arguments and shares HistoryLinesParser with requestAreaLineList and
     * getRecommendLines.
     */
    public int getHistoryLines(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_HISTORY_LINES, callback, params, HistoryLinesParser.class, token);
    }

    public int getHotCityList(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_HOT_CITY_LIST, callback, params, HotCityListParser.class, token);
    }

    public int getAreaList(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_AREA_LIST, callback, params, AreaListParser.class, token);
    }

    /**
     * type is concatenated to text. getPartyAd reuses AdListParser with an activity_city key on
     * another endpoint.
     */
    public int getAdList(UrlHttpListener<String> callback, int type, int token) {
        RequestParams params = new RequestParams();
        params.addParams("type", "" + type);
        return new HttpContext().get(URL_GET_AD_LIST, callback, params, AdListParser.class, token);
    }

    /**
     * Takes lat before lng and sends them as on_site_lat then on_site_lng, the same key names
     * realLines uses for the boarding point.
     */
    public int getNearSiteList(UrlHttpListener<String> callback, double lat, double lng, int token) {
        RequestParams params = new RequestParams();
        params.addParams("on_site_lat", "" + lat);
        params.addParams("on_site_lng", "" + lng);
        return new HttpContext().get(URL_GET_NEAR_SITE_LIST, callback, params, NearSiteListParser.class, token);
    }

    /**
     * lineId is sent under tog_line_id with the start date; GetConversationParser reads the reply.
     */
    public int getConversationId(UrlHttpListener<String> callback, long lineId, String startDate, int token) {
        RequestParams params = new RequestParams();
        params.addParams("tog_line_id", "" + lineId);
        params.addParams("start_date", startDate);
        return new HttpContext().get(URL_GET_CONVERSATION_ID, callback, params, GetConversationParser.class, token);
    }

    /**
     * Sends the same line, date, ticket-model and buy-number keys as getValidCouponList but
     * without paging, and turns the notice flag off.
     */
    public int getRecommendCoupon(UrlHttpListener<String> callback, String lineCode, String dateStrs, String ticketModel, int buyNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);
        params.addParams("date_str", dateStrs);
        params.addParams("ticket_model", ticketModel);
        params.addParams("buy_number", "" + buyNumber);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_GET_RECOMMEND_COUPON, callback, params, RecommendCouponParser.class, token);
    }

    /**
     * Posts a refund for whole dates under date_list. submitRefundSubOrder posts to the same
     * endpoint with sub_order_list instead, and that key is the only difference between the two
     * sets of parameters.
     */
    public int submitRefundOrder(UrlHttpListener<String> callback, String orderNumber, String dateStrs, String refundReason, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);
        params.addParams("date_list", dateStrs);
        params.addParams("refund_reason", refundReason);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.post(URL_SUBMIT_REFUND_ORDER, callback, params, RefundTicketParser.class, token);
    }

    /**
     * Mirror of submitRefundOrder that refunds by sub-order list; order_number and refund_reason
     * are the same, and so are the parser and the cleared flag.
     */
    public int submitRefundSubOrder(UrlHttpListener<String> callback, String orderNumber, String subOrderNumber, String refundReason, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);
        params.addParams("sub_order_list", subOrderNumber);
        params.addParams("refund_reason", refundReason);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.post(URL_SUBMIT_REFUND_ORDER, callback, params, RefundTicketParser.class, token);
    }

    public int getRefundList(UrlHttpListener<String> callback, String orderNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);
        return new HttpContext().get(URL_GET_REFUND_LIST, callback, params, RefundListParser.class, token);
    }

    /**
     * Asks for the refund amount for the same date_list that submitRefundOrder would post.
     * getRefundSubAmount does the same with sub_order_list, matching submitRefundSubOrder.
     */
    public int getRefundAmount(UrlHttpListener<String> callback, String orderNumber, String dateStrs, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);
        params.addParams("date_list", dateStrs);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_GET_REFUND_AMOUNT, callback, params, RefundAmountParser.class, token);
    }

    public int getRefundSubAmount(UrlHttpListener<String> callback, String orderNumber, String orderSubNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);
        params.addParams("sub_order_list", orderSubNumber);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_GET_REFUND_AMOUNT, callback, params, RefundAmountParser.class, token);
    }

    /**
     * siteId is a String added unchanged; lat, lng and paging are concatenated, and the reply is
     * parsed with LineListParser like realLines.
     */
    public int getSiteRealLines(UrlHttpListener<String> callback, String siteId, double lat, double lng, int pageSize, int pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("site_id", siteId);
        params.addParams("on_site_lat", "" + lat);
        params.addParams("on_site_lng", "" + lng);
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        return new HttpContext().get(URL_GET_SITE_REAL_LINES, callback, params, LineListParser.class, token);
    }

    //赔偿流程

    public int getCompensateDesc(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_COMPENSATE_DESC, callback, params, CompensateDescParser.class, token);
    }

    /**
     * Posts the order number, trip date and comments. order_number and start_date are the same
     * keys getCompensate and getCanShowCompensate send.
     */
    public int submitCompensate(UrlHttpListener<String> callback, String number, String date, String comments, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", number);
        params.addParams("start_date", date);
        params.addParams("comments", comments);
        return new HttpContext().post(URL_SUBMIT_COMPENSATE, callback, params, CompensateSubmitParser.class, token);
    }

    /**
     * getCompensate and getCanShowCompensate send identical keys, clear the flag and share
     * CompensateStateParser; only the endpoint differs.
     */
    public int getCompensate(UrlHttpListener<String> callback, String number, String date, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", number);
        params.addParams("start_date", date);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_GET_COMPENSATE, callback, params, CompensateStateParser.class, token);
    }

    public int getCanShowCompensate(UrlHttpListener<String> callback, String number, String date, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", number);
        params.addParams("start_date", date);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_CAN_SHOW_COMPENSATE, callback, params, CompensateStateParser.class, token);
    }

    public int getCommuterTime(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        HttpContext urlHttpUtils = new HttpContext();
        return urlHttpUtils.get(URL_GET_COMMUTER_TIME, callback, params, CommuterTimeParser.class, token);
    }

    /**
     * getRecommendLines parses with HistoryLinesParser, while getAreaRecommendLines, on its own
     * endpoint, uses AreaLineRecommendListParser.
     */
    public int getRecommendLines(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_RECOMMEND_LINES, callback, params, HistoryLinesParser.class, token);
    }

    public int getAreaRecommendLines(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_AREA_RECOMMEND_LINES, callback, params, AreaLineRecommendListParser.class, token);
    }

    /**
     * realPrice arrives already as a String. getWalletPay sends the same real_price key but to
     * another endpoint, with WalletPayParser and without clearing the flag.
     */
    public int getEnterprisePay(UrlHttpListener<String> callback, String realPrice, int token) {
        RequestParams params = new RequestParams();
        params.addParams("real_price", realPrice);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_GET_ENTERPRISE_PAY, callback, params, EnterpriseParser.class, token);
    }

    public int getCommonAddress(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_COMMON_ADDRESS, callback, params, CommonAddressParser.class, token);
    }

    /**
     * Sends line_code with the notice flag cleared; UnPayOrdersParser reads the reply.
     */
    public int getUnpayOrders(UrlHttpListener<String> callback, String lineCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("line_code", lineCode);
        HttpContext stringUrlHttpUtils = new HttpContext();
        stringUrlHttpUtils.setShowMsgNotice(false);
        return stringUrlHttpUtils.get(URL_GET_UNPAY_ORDERS, callback, params, UnPayOrdersParser.class, token);
    }

    /**
     * getCounts and getCleanCounts send the same type key and share CountsParser; only the
     * endpoint differs.
     */
    public int getCounts(UrlHttpListener<String> callback, String type, int token) {
        RequestParams params = new RequestParams();
        params.addParams("type", type);
        return new HttpContext().get(URL_GET_COUNTS, callback, params, CountsParser.class, token);
    }

    public int getCleanCounts(UrlHttpListener<String> callback, String type, int token) {
        RequestParams params = new RequestParams();
        params.addParams("type", type);
        return new HttpContext().get(URL_MEMBER_CLEAN_COUNTS, callback, params, CountsParser.class, token);
    }

    //包车

    public int getCarRentalList(UrlHttpListener<String> callback, int pageSize, int pageIndex, int token) {
        // The signature takes pageSize before pageIndex, the reverse of getCouponList. Arguments
        // are positional, so swapping them at a call site silently swaps the page values.
        RequestParams params = new RequestParams();
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        return new HttpContext().get(URL_MENBER_ORDER_LIST, callback, params, CarRentalListParser.class, token);
    }

    //聊天室

    public int getRongcloudToken(UrlHttpListener<String> callback, int token) {
        // Parameterless; GetChatTokenParser reads the reply.
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_RONGCLOUD_TOKEN, callback, params, GetChatTokenParser.class, token);
    }

    /**
     * lineId is sent under group_id together with the caller's group version, and the notice flag
     * is cleared.
     */
    public int getChatRoomInfo(UrlHttpListener<String> callback, String groupVersion, long lineId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("group_id", "" + lineId);
        params.addParams("group_version", groupVersion);

        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_GET_CHAT_ROOM_INFO, callback, params, ChatRoomInfoParser.class, token);
    }


    /**
     * Posts a charter order from the fields of a CarRentalInfo, including its nested invoice, with
     * no parser. Both info and info.invoice are dereferenced while the parameters are built, so
     * either being null throws NullPointerException before any request is sent.
     */
    public int submitCarRentalOrder(UrlHttpListener<String> callback, CarRentalInfo info, int token) {
        // carCount is the only value concatenated to text; the others are handed to addParams as
        // the object holds them. Start and end times go through TimeUtil with one shared pattern,
        // so both arrive in the same shape.
        RequestParams params = new RequestParams();
        //供需类型
        params.addParams("trip_type", info.tripType);
        //用车时间
        params.addParams("start_time", TimeUtil.dateFormatToString(info.startTime, "yyyy-MM-dd HH:mm:ss"));
        //结束时间
        params.addParams("end_time", TimeUtil.dateFormatToString(info.endTime, "yyyy-MM-dd HH:mm:ss"));
        //出发地cityCode
        params.addParams("start_city_code", info.startCityCode);
        //起点纬度
        params.addParams("start_lat", info.startLat);
        //起点经度
        params.addParams("start_lng", info.startLng);
        //起点详细信息
        params.addParams("start_place_detail", info.startPlaceDetail);
        //目的地cityCode
        params.addParams("end_city_code", info.endCityCode);
        //终点纬度
        params.addParams("end_lat", info.endLat);
        //终点经度
        params.addParams("end_lng", info.endLng);
        //终点详细地址
        params.addParams("end_place_detail", info.endPlaceDetail);
        //乘客人数
        params.addParams("passenger_count", info.passengerCount);
        //车辆数
        params.addParams("car_count", "" + info.carCount);
        //用户备注
        params.addParams("user_comments", info.userComments);
        //联系人手机号
        params.addParams("contact_mobile", info.contactMobile);
        //联系人姓名
        params.addParams("contact_name", info.contactName);
        //是否申请发票
        params.addParams("is_apply_invoice", info.invoice.isApplyInvoice);
        //开票抬头
        params.addParams("invoice_title", info.invoice.invoiceTitle);
        //开票省份
        params.addParams("province", info.invoice.province);
        //开票城市
        params.addParams("city", info.invoice.city);
        //开票地区
        params.addParams("area", info.invoice.area);
        //收件人详细地址
        params.addParams("address", info.invoice.address);
        // The flag is cleared on this instance only, and the int from the POST is returned
        // unchanged.
        HttpContext httpUtils = new HttpContext();
        httpUtils.setShowMsgNotice(false);
        return httpUtils.post(URL_SUBMIT_ORDER, callback, params, null, token);
    }

    /**
     * The order goes out under order_id, the key the rental pay-token, confirm and detail calls
     * also use, whereas line orders use order_number.
     */
    public int cancelCarRentalOrder(UrlHttpListener<String> callback, String orderNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_id", orderNumber);
        return new HttpContext().get(URL_CANCEL_CAR_RENTAL_ORDER, callback, params, null, token);
    }

    /**
     * Pages by the last message id rather than by page index; a lastMsgId of 0 is sent as 0.
     */
    public int getMemberMessageList(UrlHttpListener<String> callback, int lastMsgId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("last_msg_id", "" + lastMsgId);
        return new HttpContext().get(URL_GET_MEMBER_MESSAGE_LIST, callback, params, MemberMessageParser.class, token);
    }

    /**
     * item_type is sent on every call. line_code and start_date are added only when
     * TextUtils.isEmpty is false, so a call with both null sends item_type alone.
     */
    public int getPageDetailItem(UrlHttpListener<String> callback, int itemType, String lineCode, String date, int token) {
        RequestParams params = new RequestParams();
        params.addParams("item_type", "" + itemType);
        if (!TextUtils.isEmpty(lineCode)) {
            params.addParams("line_code", lineCode);
        }
        if (!TextUtils.isEmpty(date)) {
            params.addParams("start_date", date);
        }
        return new HttpContext().get(URL_GET_PAGE_DETAIL_ITEM, callback, params, PageDetailParser.class, token);
    }

    /**
     * The city codes and area ids arrive as Strings and pass through unchanged; only lineType is
     * concatenated.
     */
    public int getTicketCalendar(UrlHttpListener<String> callback, String startCityCode, String startAreaId, String endCityCode,
                                 String endAreaId,
                                 int lineType,
                                 int token) {
        RequestParams params = new RequestParams();
        params.addParams("start_city_code", startCityCode);
        params.addParams("start_area_id", startAreaId);
        params.addParams("end_city_code", endCityCode);
        params.addParams("end_area_id", endAreaId);
        params.addParams("line_type", "" + lineType);
        return new HttpContext().get(URL_GET_TICKET_CALENDAR, callback, params, AreaLineCalenderParser.class, token);
    }

    public int getLineTypeList(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_LINE_TYPE_LIST, callback, params, LineTypeParser.class, token);
    }


    /**
     * Asks for the channel's payment parameters of a car rental order by POST. orderNumber goes out
     * as order_id and payChannel as pay_type; amount is in cents. The reply is read by
     * PayCarRentalParser.
     */
    public int getCarRentalPayToken(UrlHttpListener<String> callback, String orderNumber, int payChannel, int amount, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_id", orderNumber);
        params.addParams("pay_type", "" + payChannel);
        params.addParams("amount", "" + amount);
        // The notice flag is cleared before the POST, as payOrder does for line orders.
        HttpContext stringUrlHttpUtils = new HttpContext();
        stringUrlHttpUtils.setShowMsgNotice(false);
        return stringUrlHttpUtils.post(URL_GET_CHARTERED_PAY_ORDER, callback, params, PayCarRentalParser.class, token);
    }

    /**
     * Uses GET and PayConfirmParser like confirmPayToken, but identifies the order by order_id and
     * sends no extra flag key.
     */
    public int getCarRentalConfirm(UrlHttpListener<String> callback, String orderNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_id", orderNumber);
        HttpContext stringUrlHttpUtils = new HttpContext();
        stringUrlHttpUtils.setShowMsgNotice(false);
        return stringUrlHttpUtils.get(URL_GET_CHARTERED_PAY_CONFIRM, callback, params, PayConfirmParser.class, token);
    }

    public int getFeedBackList(UrlHttpListener<String> callback, String pageSize, String pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_size", pageSize);
        params.addParams("page_index", pageIndex);
        return new HttpContext().get(URL_GET_FEED_BACK_LIST, callback, params, MyFeedBackListParser.class, token);
    }

    /**
     * Sends order_id; CarRentalParser reads the reply.
     */
    public int getCarRentalOrderDetail(UrlHttpListener<String> callback, String orderId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_id", orderId);
        return new HttpContext().get(URL_GET_CHARTERED_GET_ORDER_DETAIL, callback, params, CarRentalParser.class, token);
    }

    /**
     * Posts name, card and passenger_mobile, and uses AddPassengerParser for the reply.
     */
    public int addPassengerInfo(UrlHttpListener<String> callback, String name, String card, String mobile, int token) {
        RequestParams params = new RequestParams();
        params.addParams("name", name);
        params.addParams("card", card);
        params.addParams("passenger_mobile", mobile);
        return new HttpContext().post(URL_ADD_PASSENGER, callback, params, AddPassengerParser.class, token);
    }

    /**
     * Sends the same three fields as addPassengerInfo plus the passenger's id. Edit and delete
     * give no parser, while add uses AddPassengerParser.
     */
    public int editPassengerInfo(UrlHttpListener<String> callback, long id, String name, String card, String mobile, int token) {
        RequestParams params = new RequestParams();
        params.addParams("id", "" + id);
        params.addParams("name", name);
        params.addParams("card", card);
        params.addParams("passenger_mobile", mobile);
        return new HttpContext().post(URL_EDIT_PASSENGER, callback, params, null, token);
    }

    /**
     * Identifies the passenger only by id, sent as its decimal text.
     */
    public int delPassengerInfo(UrlHttpListener<String> callback, long id, int token) {
        RequestParams params = new RequestParams();
        params.addParams("id", "" + id);
        return new HttpContext().post(URL_DEL_PASSENGER, callback, params, null, token);
    }

    /**
     * Adds page_index before page_size; both are concatenated ints.
     */
    public int getPassengerList(UrlHttpListener<String> callback, int pageIndex, int pageSize, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_index", "" + pageIndex);
        params.addParams("page_size", "" + pageSize);
        return new HttpContext().get(URL_GET_PASSENGER_LIST, callback, params, PassengerListParser.class, token);
    }

    /**
     * id is sent under together_line_id, the key getLineBaseInfo's second overload and the
     * like/unlike calls use.
     */
    public int getInsuanceInfo(UrlHttpListener<String> callback, long id, String startDate, int token) {
        RequestParams params = new RequestParams();
        params.addParams("together_line_id", "" + id);
        params.addParams("start_date", startDate);
        return new HttpContext().get(URL_GET_INSURANCE_INFO, callback, params, LineInsuranceParser.class, token);
    }

    /**
     * Uses a fixed absolute address written inline rather than an HttpAddress constant, by GET and
     * with no parser; clickAD does the same and adds target_url.
     */
    public int showAD(UrlHttpListener<String> callback, String adId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("ad_id", adId);
        return new HttpContext().get("http://gg.transit.example/ad_statistic/show", callback, params, null, token);
    }

    public int clickAD(UrlHttpListener<String> callback, String adId, String targetUrl, int token) {
        RequestParams params = new RequestParams();
        params.addParams("ad_id", adId);
        params.addParams("target_url", targetUrl);
        return new HttpContext().get("http://gg.transit.example/ad_statistic/click", callback, params, null, token);
    }

    public int getMyWallet(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_MEMBER_MY_WALLET, callback, params, MyWalletParser.class, token);
    }

    public int getMyWalletFlow(UrlHttpListener<String> callback, int pageSize, int pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        return new HttpContext().get(URL_MEMBER_MY_WALLET_FLOW, callback, params, WalletFlowParser.class, token);
    }

    /**
     * status is concatenated and sent before paging; CashEaringsParser reads the reply.
     */
    public int getMyIncomeFlow(UrlHttpListener<String> callback, int status, int pageSize, int pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("status", "" + status);
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        return new HttpContext().get(URL_MEMBER_MY_INCOME_FLOW, callback, params, CashEaringsParser.class, token);
    }

    /**
     * Same paging keys as getMyWalletFlow, but its own endpoint and CouponEarningsParser.
     */
    public int getMyCouponIncomeFlow(UrlHttpListener<String> callback, int pageSize, int pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_size", "" + pageSize);
        params.addParams("page_index", "" + pageIndex);
        return new HttpContext().get(URL_MEMBER_MY_COUPON_INCOME_FLOW, callback, params, CouponEarningsParser.class, token);
    }

    public int getWalletPay(UrlHttpListener<String> callback, String realPrice, int token) {
        RequestParams params = new RequestParams();
        params.addParams("real_price", realPrice);
        return new HttpContext().get(URL_WALLET_PAY, callback, params, WalletPayParser.class, token);
    }

    /**
     * Parameterless; ApkPatchParser reads the reply.
     */
    public int getApkPatch(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_APK_PATCH, callback, params, ApkPatchParser.class, token);
    }

    public int getVolunteerInfo(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_VOLUNTEER, callback, params, VolunteerParser.class, token);
    }

    /**
     * setLineLike and setLineUnLike send identical keys by GET with no parser; only the endpoint
     * tells them apart.
     */
    public int setLineLike(UrlHttpListener<String> callback, long lineId, String startDate, int token) {
        RequestParams params = new RequestParams();
        params.addParams("together_line_id", "" + lineId);
        params.addParams("start_date", startDate);
        return new HttpContext().get(URL_LINE_LIKE, callback, params, null, token);
    }

    public int setLineUnLike(UrlHttpListener<String> callback, long lineId, String startDate, int token) {
        RequestParams params = new RequestParams();
        params.addParams("together_line_id", "" + lineId);
        params.addParams("start_date", startDate);
        return new HttpContext().get(URL_LINE_UNLIKE, callback, params, null, token);
    }

    /**
     * Returns nothing and takes no token or parser. url, target and autoResume go straight to
     * HttpContext.download, and the listener is a DownlaodListener rather than a UrlHttpListener.
     */
    public void download(String url, String target, boolean autoResume, DownlaodListener downlaodListener) {
        HttpContext httpContext = new HttpContext();
        httpContext.download(url, target, autoResume, downlaodListener);
    }


    /**
     * Declared void, so the int from HttpContext.get is discarded and callers get no return value
     * from this method. getBusinessLine, getHistorySearch, getMemberUserGuide,
     * setMemberCommonAddressNew and getPreSaleLineInfo follow the same shape.
     */
    public void getPayType(UrlHttpListener<String> callback, String order_number, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", order_number);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        urlHttpUtils.get(URL_GET_PAY_TPYE, callback, params, PayTypeParser.class, token);
    }

    /**
     * Parameterless with the flag cleared; BusinessLineParser reads the reply.
     */
    public void getBusinessLine(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        urlHttpUtils.get(URL_BUSINESS_LINE, callback, params, BusinessLineParser.class, token);
    }


    public void getHistorySearch(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        urlHttpUtils.get(URL_HISTORY_SEARCH, callback, params, HistorySearchParser.class, token);
    }


    /**
     * type is concatenated; UserGuideParser reads the reply.
     */
    public void getMemberUserGuide(UrlHttpListener<String> callback, int type, int token) {
        RequestParams params = new RequestParams();
        params.addParams("type", "" + type);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        urlHttpUtils.get(URL_MEMBER_USER_GUIDE, callback, params, UserGuideParser.class, token);
    }

    /**
     * Sends a home and a company entry together by GET with no parser, each with coordinates, city
     * code, title and start time, plus is_custom. The titles are concatenated, so a null title
     * becomes the text null.
     */
    public void setMemberCommonAddressNew(UrlHttpListener<String> callback,
                                          double homeLng, double homeLat, String homeCityCode, String homeTitle, String homeStartTime,
                                          double companyLng, double companyLat, String companyCityCode, String companyTitle, String companyStartTime, int isCustom, int token) {
        RequestParams params = new RequestParams();
        params.addParams("home_lng", "" + homeLng);
        params.addParams("home_lat", "" + homeLat);
        params.addParams("home_city_code", homeCityCode);
        params.addParams("home_title", "" + homeTitle);
        params.addParams("home_start_time", homeStartTime);
        params.addParams("company_lng", "" + companyLng);
        params.addParams("company_lat", "" + companyLat);
        params.addParams("company_city_code", companyCityCode);
        params.addParams("company_title", "" + companyTitle);
        params.addParams("company_start_time", companyStartTime);
        params.addParams("is_custom", "" + isCustom);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        urlHttpUtils.get(URL_MEMBER_COMMON_ADDRESS_NEW, callback, params, null, token);
    }


    /**
     * Sends order_number with the flag cleared and parses with PreSellLineParser.
     */
    public void getPreSaleLineInfo(UrlHttpListener<String> callback, String orderNumber, int token) {
        RequestParams params = new RequestParams();
        params.addParams("order_number", orderNumber);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        urlHttpUtils.get(URL_PRE_SALE_LINE_INFO, callback, params, PreSellLineParser.class, token);
    }

    public int checkNewVersion(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_CHECK_NEW_VERSION, callback, params, CheckNewVersionParser.class, token);
    }

    /**
     * Sends ticket_code with the flag cleared and no parser. getTicketConfig, getEvaluateDetail
     * and getTicket send the same key to their own endpoints with parsers.
     */
    public int checkTicket(UrlHttpListener<String> callback, String ticketCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("ticket_code", ticketCode);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_CHECK_TICKET, callback, params, null, token);
    }


    /**
     * togetherLineId arrives here as a String and is added unchanged, while other calls take a
     * line id as a long and concatenate it.
     */
    public int getCurrentGPS(UrlHttpListener<String> callback, String togetherLineId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("together_line_id", togetherLineId);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_GET_CURRENT_GPS, callback, params, CurrentGPSParser.class, token);
    }

    public int getTicketConfig(UrlHttpListener<String> callback, String ticketCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("ticket_code", ticketCode);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get(URL_GET_TICKET_CONFIG, callback, params, TicketConfigParser.class, token);
    }


    public int getGroupListByCurrentMember(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_GROUP_LIST_BY_CURRENT_MEMBER, callback, params, MemberGroupListParser.class, token);
    }

    public int getActivityAd(UrlHttpListener<String> callback, String city_code, int token) {
        RequestParams params = new RequestParams();
        params.addParams("city_code", city_code);
        return new HttpContext().get(URL_GET_ACTIVITY_AD, callback, params, ActivityAdParser.class, token);
    }

    /**
     * quitGroup sends only group_id; joinGroup adds line_code. Neither gives a parser.
     */
    public int quitGroup(UrlHttpListener<String> callback, String groupId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("group_id", groupId);
        return new HttpContext().get(URL_QUIT_GROUP, callback, params, null, token);
    }

    public int joinGroup(UrlHttpListener<String> callback, String groupId, String lineCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("group_id", groupId);
        params.addParams("line_code", lineCode);
        return new HttpContext().get(URL_JOIN_GROUP, callback, params, null, token);
    }

    public int getEvaluateDetail(UrlHttpListener<String> callback, String ticketCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("ticket_code", ticketCode);
        return new HttpContext().get(URL_GET_EVALUATE_DETAIL, callback, params, EvaluateDetailParser.class, token);
    }

    public int getTicket(UrlHttpListener<String> callback, String ticketCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("ticket_code", ticketCode);
        return new HttpContext().get(URL_GET_TICKET, callback, params, TicketInfoParser.class, token);
    }


    /**
     * Parameterless and without a parser.
     */
    public int getFirstOpen(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_APP_FIRST, callback, params, null, token);
    }


    /**
     * Identical parameters, endpoint and notice handling to realLines.
     */
    public int getRealLines(UrlHttpListener<String> callback, String onSiteCityCode, Double on_site_lng,
                            Double on_site_lat, String offSiteCityCode, Double off_site_lng,
                            Double off_site_lat, String page_size, String page_index,
                            String startTime, String maxStartTime, String minStartTime, int token) {

        RequestParams params = new RequestParams();
        params.addParams("on_city_code", onSiteCityCode);
        params.addParams("off_city_code", offSiteCityCode);
        params.addParams("on_site_lng", "" + on_site_lng);
        params.addParams("on_site_lat", "" + on_site_lat);
        params.addParams("off_site_lng", "" + off_site_lng);
        params.addParams("off_site_lat", "" + off_site_lat);
        params.addParams("page_size", page_size);
        params.addParams("page_index", page_index);
        params.addParams("start_time", startTime);
        params.addParams("max_start_time", maxStartTime);
        params.addParams("min_start_time", minStartTime);
        HttpContext urlHttpUtils = new HttpContext();
        urlHttpUtils.setShowMsgNotice(false);

        // QueryLineListParser is the only difference from realLines, which uses LineListParser on
        // the same endpoint.
        return urlHttpUtils.get(URL_REAL_LINES, callback, params, QueryLineListParser.class, token);
    }

    /**
     * Both values are Strings passed through unchanged; CustomBusinessListParser reads the reply.
     */
    public int getCustomBusinessList(UrlHttpListener<String> callback, String cityCode, String lineType, int token) {
        RequestParams params = new RequestParams();
        params.addParams("city_code", cityCode);
        params.addParams("line_type", lineType);
        HttpContext httpContext = new HttpContext();
        return httpContext.get(URL_GET_CUSTOM_BUSINESS_LIST, callback, params, CustomBusinessListParser.class, token);
    }

    public int getCompanyLinesInfo(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_COMPANY_LINES_INFO, callback, params, CompanyLinesParser.class, token);
    }

    /**
     * wxLogin, wxBindUser, bindWxAccount and checkWxBind each send a code and read the reply with
     * WxLoginParser. They differ by endpoint, by extra keys (auth_code and mobile, mobile alone,
     * or none) and by the flag, which only bindWxAccount leaves at its default.
     */
    public int wxLogin(UrlHttpListener<String> callback, String code, int token) {
        RequestParams params = new RequestParams();
        params.addParams("code", code);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_WX_LOGIN, callback, params, WxLoginParser.class, token);
    }

    public int wxBindUser(UrlHttpListener<String> callback, String code, String auth_code, String mobile, int token) {
        RequestParams params = new RequestParams();
        params.addParams("code", code);
        params.addParams("auth_code", auth_code);
        params.addParams("mobile", mobile);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_WX_BIND_USER, callback, params, WxLoginParser.class, token);
    }

    public int bindWxAccount(UrlHttpListener<String> callback, String code, int token) {
        RequestParams params = new RequestParams();
        params.addParams("code", code);
        HttpContext httpContext = new HttpContext();
        return httpContext.get(URL_BIND_WX_ACCOUNT, callback, params, WxLoginParser.class, token);
    }

    public int checkWxBind(UrlHttpListener<String> callback, String code, String mobile, int token) {
        RequestParams params = new RequestParams();
        params.addParams("code", code);
        params.addParams("mobile", mobile);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_CHECK_WX_BIND, callback, params, WxLoginParser.class, token);
    }

    /**
     * getCityList, getCategoryList and getProduceList each clear the flag; they parse with
     * PlayCityParser, PlayCategoryParser and PlayProductParser respectively.
     */
    public int getCityList(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_GET_CITY_LIST, callback, params, PlayCityParser.class, token);
    }

    public int getCategoryList(UrlHttpListener<String> callback, String city_code, int token) {
        RequestParams params = new RequestParams();
        params.addParams("city_code", city_code);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_GET_CATEGORY_LIST, callback, params, PlayCategoryParser.class, token);
    }


    /**
     * category_id and paging are concatenated ints; city_code passes through as given.
     */
    public int getProduceList(UrlHttpListener<String> callback, String city_code, int category_id, int page_size, int page_index, int token) {
        RequestParams params = new RequestParams();
        params.addParams("city_code", city_code);
        params.addParams("category_id", "" + category_id);
        params.addParams("page_size", "" + page_size);
        params.addParams("page_index", "" + page_index);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_GET_PRODUCT_LIST, callback, params, PlayProductParser.class, token);
    }

    public int getLineRecommend(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_LINE_RECOMMEND, callback, params, LineRecommendParser.class, token);
    }

    /**
     * Takes longitude first and sends destination_lng before destination_lat, unlike
     * getNearSiteList, which takes latitude first.
     */
    public int getRecommendActivity(UrlHttpListener<String> callback, double longitude, double latitude, int token) {
        RequestParams params = new RequestParams();
        params.addParams("destination_lng", "" + longitude);
        params.addParams("destination_lat", "" + latitude);
        return new HttpContext().get(URL_GET_RECOMMEND_ACTIVITY, callback, params, RecommendActivityParser.class, token);
    }

    /**
     * Sends only page_index, with no page size key.
     */
    public int getActivityFlow(UrlHttpListener<String> callback, int pageIndex, int token) {
        RequestParams params = new RequestParams();
        params.addParams("page_index", "" + pageIndex);
        return new HttpContext().get(URL_GET_INFO_FLOW, callback, params, ActivityFlowParser.class, token);
    }

    public int getPartyAd(UrlHttpListener<String> callback, String activity_city, int token) {
        RequestParams params = new RequestParams();
        params.addParams("activity_city", activity_city);
        return new HttpContext().get(URL_GET_PARTY_AD, callback, params, AdListParser.class, token);
    }


    /**
     * Declared void, so nothing is returned. uploadFile takes the address, file and an empty
     * RequestParams before the callback, an argument order that differs from get and post.
     */
    public void uploadAvatar(UrlHttpListener<String> callback, File file, int token) {
        RequestParams params = new RequestParams();
        new HttpContext().uploadFile(URL_UPLOAD_AVATAR, file, params, callback, UploadAvatarParser.class, token);
    }

    /**
     * Sends type and set_id with the flag cleared, and reuses ShareDataParser from getShareData.
     */
    public int getShareCoupon(UrlHttpListener<String> callback, String type, String setId, int token) {
        RequestParams params = new RequestParams();
        params.addParams("type", type);
        params.addParams("set_id", setId);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_GET_SHARE_COUPON, callback, params, ShareDataParser.class, token);
    }

    /**
     * getTopicList and getIndexMenu each send city_code with the flag cleared; they parse with
     * PlayThemeParser and TabIndexMenuParser.
     */
    public int getTopicList(UrlHttpListener<String> callback, String cityCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("city_code", cityCode);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_GET_TOPIC_LIST, callback, params, PlayThemeParser.class, token);
    }

    public int getIndexMenu(UrlHttpListener<String> callback, String cityCode, int token) {
        RequestParams params = new RequestParams();
        params.addParams("city_code", cityCode);
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_GET_INDEX_MENU, callback, params, TabIndexMenuParser.class, token);
    }

    /**
     * Parameterless with the flag cleared; SchoolLineRecommendParser reads the reply.
     */
    public int getSchoolRecommendLine(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        HttpContext httpContext = new HttpContext();
        httpContext.setShowMsgNotice(false);
        return httpContext.get(URL_GET_SCHOOL_RECOMMEND_LINE, callback, params, SchoolLineRecommendParser.class, token);
    }

    public int getHomeRecommendColumn(UrlHttpListener<String> callback, int token) {
        RequestParams params = new RequestParams();
        return new HttpContext().get(URL_GET_HOME_RECOMMEND_COLUMN, callback, params, HomeRecommendParser.class, token);
    }

    /**
     * Reports a share outcome by GET with share_event_id and share_result, with no parser and the
     * default flag.
     */
    public int shareResult(UrlHttpListener<String> callback, String shareEventId, String shareResult, int token) {
        RequestParams params = new RequestParams();
        params.addParams("share_event_id", shareEventId);
        params.addParams("share_result", shareResult);
        HttpContext httpContext = new HttpContext();
        return httpContext.get(URL_SHARE_RESULT, callback, params, null, token);
    }

}
