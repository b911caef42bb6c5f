/*
 * Routes in-app deep-link URIs to screens. toActivity takes the URI path without its leading slash
 * and lowercases it. It sends known names to helpers that read query parameters and start the
 * matching activity. Any other path goes to startActivityByUrl, which asks the PackageManager for
 * this app's activities whose intent filters accept the URI and passes the query parameters on as
 * string extras. URLRequest, getQueryParams and removeParams work on the raw string and do no URL
 * decoding.
 */
package com.galnero.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PatternMatcher;
import android.text.TextUtils;

import com.galnero.entity.AddressInfo;
import com.galnero.ui.activity.CarRentalOrderDetailActivity;
import com.galnero.ui.activity.LineDetailActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.MyOrderDetailActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.fragment.MyBusLineFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemeUtil {

    /**
     * Path names compared against the lowercased URI path in toActivity.
     */
    private static final String MAIN = "main";
    private static final String SEARCH_RESULT = "search_result";
    private static final String WEBSITE = "website";
    private static final String LINE_DETAIL = "line_detail";
    private static final String ORDER_DETAIL = "order_detail";
    private static final String CAR_RENTAL_ORDER_DETAIL = "car_rental_order_detail";
    private static final String CURRENT_TICKET = "current_ticket";

    public static void toActivity(Activity activity, Uri uri) {
        try {
            String path = uri.getPath();
            // Drops the leading "/", so a URI path "/Line_Detail" becomes "line_detail" after
            // lowercasing.
            path = path.substring(1, path.length());
            switch (path.toLowerCase()) {
                // main and search_result are recognized but take no action here, which keeps them
                // out of the default lookup and its toast.
                case MAIN:
                    break;
                case SEARCH_RESULT:
                    break;
                case WEBSITE:
                    toWebsite(activity, uri);
                    break;
                case LINE_DETAIL:
                    toLineDetail(activity, uri);
                    break;
                case ORDER_DETAIL:
                    toOrderDetail(activity, uri);
                    break;
                case CAR_RENTAL_ORDER_DETAIL:
                    toCarRentalOrderDetail(activity, uri);
                    break;
                case CURRENT_TICKET: {
                    toCurrentTicket(activity, uri);
                    break;
                }
                default: {
                    // Unknown paths fall back to matching the URI against the app's declared
                    // intent filters; a toast tells the user when nothing matched.
                    boolean isStart = startActivityByUrl(activity, uri);
                    if (!isStart) {
                        ToastUtil.showShort("未找到匹配的界面");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            //崩溃处理
            e.printStackTrace();
        }
    }

    public static boolean isShowShareDialog(String url) {
        boolean isShowShareDialog = false;
        // Only a substring test, so the marker counts anywhere in the URL, inside the query or
        // not.
        if (!TextUtils.isEmpty(url) && url.contains("ddb_share_type")) {
            isShowShareDialog = true;
        }
        return isShowShareDialog;
    }

    private static void toCurrentTicket(Activity activity, Uri uri) {
        // The activity must be a MainActivity holding a MyBusLineFragment tagged "tabBusLine";
        // otherwise a cast fails and the exception is caught and printed in toActivity.
        MainActivity mainActivity = (MainActivity) activity;
        // The tab is shown before the fragment is looked up by the same tag.
        mainActivity.showFragmentByTag("tabBusLine");
        MyBusLineFragment busLineFragment = (MyBusLineFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("tabBusLine");
        busLineFragment.toETicketActivity();
    }

    private static void toCarRentalOrderDetail(Activity activity, Uri uri) {
        // Reads the "order_id" parameter; if it is missing, null is passed on.
        String order_number = uri.getQueryParameter("order_id");
        CarRentalOrderDetailActivity.startThisActivity(activity, order_number);
    }

    /**
     * 跳转到网址
     */
    public static void toWebsite(Activity activity, Uri uri) {
        // A missing "url" parameter passes null on; the title argument is empty.
        String url = uri.getQueryParameter("url");
        WebViewActivity.startThisActivity(activity, "", url);
    }

    /**
     * 跳转到路线详情
     */
    public static void toLineDetail(Activity activity, Uri uri) {
        String line_code = uri.getQueryParameter("line_code");
        LineDetailActivity.startThisActivity(activity, line_code, null, true);
    }

    /**
     * 跳转到订单详情
     */
    public static void toOrderDetail(Activity activity, Uri uri) {
        String order_number = uri.getQueryParameter("order_number");
        MyOrderDetailActivity.startThisActivity(activity, order_number);
    }

    /**
     * 解析查询结果的上下车地址
     */
    public static void toSearchResult(Activity activity, Uri uri) {

        // Reads both sites' coordinates and city codes; coordinates that do not parse become 9999
        // through DoubleAgent.parseDouble.
        String on_site_lat = uri.getQueryParameter("on_site_lat");
        String on_site_lng = uri.getQueryParameter("on_site_lng");
        String on_city_code = uri.getQueryParameter("on_city_code");
        String off_site_lat = uri.getQueryParameter("off_site_lat");
        String off_site_lng = uri.getQueryParameter("off_site_lng");
        String off_city_code = uri.getQueryParameter("off_city_code");

        AddressInfo onAddressInfo = new AddressInfo();
        onAddressInfo.latitude = DoubleAgent.parseDouble(on_site_lat);
        onAddressInfo.longitude = DoubleAgent.parseDouble(on_site_lng);
        onAddressInfo.cityCode = on_city_code;
        onAddressInfo.mainAddress = "";

        AddressInfo offAddressInfo = new AddressInfo();
        offAddressInfo.latitude = DoubleAgent.parseDouble(off_site_lat);
        offAddressInfo.longitude = DoubleAgent.parseDouble(off_site_lng);
        offAddressInfo.cityCode = off_city_code;
        offAddressInfo.mainAddress = "";
    }

    /**
     * Request code used when the resolved activity is MyOrderDetailActivity, so the caller can
     * tell that result apart in onActivityResult.
     */
    public static final int REQUEST_CODE_MY_ORDER_DETAIL = 100;

    /**
     * 按照scheme的规则查找并启动包含当前URL的行程code的activity
     */
    public static boolean startActivityByUrl(final Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        PackageManager manager = activity.getPackageManager();
        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which the fragment check below reads.
        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        String className = null;
        if (list != null && list.size() > 0) {
            for (ResolveInfo info : list) {
                // Only activities whose package starts with this app's package count, and the
                // first that passes the fragment check wins.
                if (info.activityInfo.packageName.startsWith(activity.getPackageName())) {
                    boolean isMatch = true;
                    // With no fragment, any such activity matches. With one, its "&" characters
                    // are removed and a simple-glob data path starting with "#" must end with the
                    // rest, e.g. fragment "a&b" needs a path like "#/ab".
                    String urlPattern = uri.getFragment();
                    if (!TextUtils.isEmpty(urlPattern)) {
                        urlPattern = urlPattern.replace("&", "");
                        isMatch = false;
                        IntentFilter intentFilter = info.filter;
                        int count = intentFilter.countDataPaths();
                        for (int i = 0; i < count; i++) {
                            PatternMatcher pm = intentFilter.getDataPath(i);
                            if (pm.getType() == PatternMatcher.PATTERN_SIMPLE_GLOB) {
                                String path = pm.getPath().trim();
                                if (path.startsWith("#") && path.endsWith(urlPattern)) {
                                    isMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isMatch) {
                        className = info.activityInfo.name;
                        break;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(className)) {
            try {
                intent.setClassName(activity, className);
                // Query parameters become string extras with lowercased keys, so the target reads
                // "order_number" even if the URL said "Order_Number".
                Map<String, String> request = URLRequest(uri.toString());
                if (!request.isEmpty()) {
                    for (String key : request.keySet()) {
                        intent.putExtra(key, request.get(key));
                    }
                }
                // The class name is matched by substring.
                if (className.contains("MyOrderDetailActivity")) {
                    activity.startActivityForResult(intent, REQUEST_CODE_MY_ORDER_DETAIL);
                } else {
                    activity.startActivity(intent);
                }
                // Reached only when starting the activity did not throw.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static Map<String, List<String>> getQueryParams(String url) {
        Map<String, List<String>> params = new HashMap<>();
        // Only the text between the first and second "?" is read, and a fragment is not stripped,
        // so "p?a=1#x" gives a = "1#x".
        String[] urlParts = url.split("\\?");
        if (urlParts.length > 1) {
            String query = urlParts[1];
            for (String param : query.split("&")) {
                // Each key keeps every value in order, and a value containing "=" keeps only its
                // part before that "=". For example, "?a=1&a=2&b" gives a = [1, 2] and b = [""].
                String[] pair = param.split("=");
                String key = pair[0];
                String value = "";
                if (pair.length > 1) {
                    value = pair[1];
                }
                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    params.put(key, values);
                }
                values.add(value);
            }
        }
        return params;
    }

    /**
     * 截取URL分隔符?后面的参数
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;
        strURL = strURL.trim();
        // Returns the text between the first and second "?", or null when the URL has no query
        // part.
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 解析出URL请求的参数
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        String strUrlParam = TruncateUrlPage(URL);
        // A URL without "?" gives an empty map.
        if (strUrlParam == null) {
            return mapRequest;
        }
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1) {
                String value = arrSplitEqual[1];
                // A "#" ends the value, which drops a fragment stuck to the last parameter, e.g.
                // "id=7#top" stores "7".
                if (value.contains("#")) {
                    String[] values = value.split("#");
                    value = values[0];
                }
                // Keys are lowercased, and a repeated key keeps its last value.
                mapRequest.put(arrSplitEqual[0].toLowerCase(), value);
            } else {
                // A bare key such as "flag" maps to "", and empty pieces from "&&" are skipped.
                if (!"".equals(arrSplitEqual[0])) {
                    mapRequest.put(arrSplitEqual[0].toLowerCase(), "");
                }
            }

        }
        return mapRequest;
    }

    public static String removeParams(String url, String[] removeKeys) {
        for (int i = 0; i < removeKeys.length; i++) {
            // Each key is used as a regex matching "key=value" plus the following "&" or the end
            // of the string, e.g. removing "a" from "x?a=1&b=2" gives "x?b=2".
            String reg = removeKeys[i] + "=([^&]*)(&|$)";
            url = url.replaceAll(reg, "");
        }
        return url;
    }
}
