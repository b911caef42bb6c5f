/*
 * Reads an enterprise-line response. Employee and company scalars come straight from "data". The
 * "line_list" array becomes RecommendInfo entries, each with its nested labels, and the
 * "company_list" array becomes CustomBusinessInfo entries. The scalars are overwritten on every
 * parse that has data, but each list is created only when its array is non-empty, so an empty or
 * missing array leaves the earlier list, or null, in place.
 */
package com.galnero.network.parser;

import com.galnero.entity.CustomBusinessInfo;
import com.galnero.entity.Labels;
import com.galnero.entity.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyLinesParser extends JsonParser {

    /**
     * Company name; "" when the key is missing.
     */
    public String companyName;

    /**
     *是否是企业员工
     */
    public int isCompanyEmployee;

    /**
     *员工账户剩余余额
     */
    public int personBalance;

    /**
     *企业员工可用额度
     */
    public int ticketLimit;
    /**
     * 购票工单流程总控制
     */
    public int totalStatus;

    /**
     * Both lists stay null until a parse sees a non-empty array for them.
     */
    public List<CustomBusinessInfo> companyList;
    public List<RecommendInfo> lineList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // All five scalars fall back to "" or 0 through the opt* calls when their keys are
                // absent.
                companyName = data.optString("company_name");
                isCompanyEmployee = data.optInt("is_company_employee");
                personBalance = data.optInt("person_balance");
                ticketLimit = data.optInt("ticket_limit");
                totalStatus = data.optInt("total_status");
                JSONArray lineJsonArray = data.optJSONArray("line_list");
                if (lineJsonArray != null && lineJsonArray.length() > 0) {
                    lineList = new ArrayList<>();
                    for (int i = 0; i < lineJsonArray.length(); i++) {
                        JSONObject itemJson = lineJsonArray.optJSONObject(i);
                        RecommendInfo info = new RecommendInfo();
                        // The id comes from the "tog_line_id" key as a long, and is 0 when
                        // missing.
                        info.lineId = itemJson.optLong("tog_line_id");
                        info.lineCode = itemJson.optString("line_code");
                        info.startTime = itemJson.optString("start_time");
                        info.endTime = itemJson.optString("end_time");
                        info.onSiteName = itemJson.optString("on_site_name");
                        info.offSiteName = itemJson.optString("off_site_name");
                        // Coordinates, prices, distance and take time fall back explicitly to 0.
                        // Without a fallback, optDouble would give NaN for a missing key.
                        info.onSiteLat = itemJson.optDouble("on_site_lat", 0);
                        info.onSiteLng = itemJson.optDouble("on_site_lng", 0);
                        info.offSiteLat = itemJson.optDouble("off_site_lat", 0);
                        info.offSiteLng = itemJson.optDouble("off_site_lng", 0);
                        info.onSiteType = itemJson.optInt("on_site_type");
                        info.offSiteType = itemJson.optInt("off_site_type");
                        info.price = itemJson.optDouble("price", 0);
                        info.discountPrice = itemJson.optDouble("discount_price", 0);
                        info.distance = itemJson.optDouble("distance", 0);
                        info.takeTime = itemJson.optDouble("take_time", 0);
                        info.lineCard = itemJson.optString("line_card");
                        info.preSaleFlag = itemJson.optString("pre_sale_flag");
                        info.preSaleTip = itemJson.optString("pre_sale_tip");
                        // Set to 1 for every line from this response; it is not read from the
                        // JSON.
                        info.itemType = 1;
                        info.mainLineType = itemJson.optInt("main_line_type");
                        info.lineType = itemJson.optInt("line_type");

                        JSONArray labelsJsonArray = itemJson.optJSONArray("labels");
                        // The labels list is attached only when non-empty; otherwise labelsList
                        // keeps RecommendInfo's own default.
                        if (labelsJsonArray != null && labelsJsonArray.length() > 0) {
                            ArrayList<Labels> labelsArrayList = new ArrayList<>();
                            // The label count is read once, before the loop starts.
                            for (int j = 0, labelsLength = labelsJsonArray.length(); j < labelsLength; j++) {
                                Labels labels = new Labels();
                                JSONObject labelsJsonObject = labelsJsonArray.optJSONObject(j);
                                labels.labelType = labelsJsonObject.optString("label_type");
                                labels.labelContent = labelsJsonObject.optString("label_content");
                                labelsArrayList.add(labels);
                            }
                            info.labelsList = labelsArrayList;
                        }

                        lineList.add(info);
                    }
                }
                JSONArray companyJsonArray = data.optJSONArray("company_list");
                if (companyJsonArray != null && companyJsonArray.length() > 0) {
                    companyList = new ArrayList<>();
                    for (int i = 0; i < companyJsonArray.length(); i++) {
                        // Unlike the optJSONObject used for lines, getJSONObject throws
                        // JSONException when an entry is not an object. That aborts the parse with
                        // companyList already replaced and only partly filled.
                        JSONObject itemJson = companyJsonArray.getJSONObject(i);
                        CustomBusinessInfo info = new CustomBusinessInfo();
                        info.businessId = itemJson.optInt("id");
                        info.businessName = itemJson.optString("name");
                        info.sellingPoints = itemJson.optString("selling_points");
                        info.imageUrl = itemJson.optString("image_url");
                        info.targetUrl = itemJson.optString("target_url");
                        companyList.add(info);
                    }
                }
            }
        }
    }
}
