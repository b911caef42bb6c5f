/*
 * Copies a login response's data object into public fields: user id, mobile, token, the award
 * prompt, the is_wx_bind flag, an optional rongcloud token pair and optional home and company
 * locations. Home and company are built only when their objects are present, so either may stay
 * null.
 */
package com.galnero.network.parser;

import com.galnero.entity.UserInfo;

import org.json.JSONObject;

/**
 * @className: LoginParser
 */
public class LoginParser extends JsonParser
{
    public long userId;
    public String mobile;
    public int showAward;
    public String awardTitle;
    public String awardMsg;
    public String token;
    public int is_wx_bind;
    public UserInfo.HomeInfo homeInfo;
    public UserInfo.CompanyInfo companyInfo;

    public String rongcloudToken;
    public String rongcloudExpireTime;

    @Override
    public void parser(JSONObject json) throws Exception
    {
        if (json == null || "".equals(json))
        {
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null)
        {
            // Missing ids and flags read as 0, and missing strings as empty.
            userId = jsonObject.optLong("user_id", 0);
            mobile = jsonObject.optString("mobile");
            showAward = jsonObject.optInt("show_award");
            awardTitle = jsonObject.optString("award_title");
            awardMsg = jsonObject.optString("award_msg");
            token = jsonObject.optString("token");
            is_wx_bind = jsonObject.optInt("is_wx_bind");

            // Both rongcloud fields stay null when rongcloud_param is absent.
            if (jsonObject.has("rongcloud_param"))
            {
                JSONObject rongCloudJson = jsonObject.optJSONObject("rongcloud_param");
                rongcloudToken = rongCloudJson.optString("token");
                rongcloudExpireTime = rongCloudJson.optString("expire_time");
            }

            JSONObject homeObject = jsonObject.optJSONObject("home");
            if (homeObject != null)
            {
                // HomeInfo is an inner class of UserInfo, so a new UserInfo instance is needed to
                // construct it; coordinates are kept as strings.
                homeInfo = new UserInfo().new HomeInfo();
                homeInfo.lng = homeObject.optString("lng");
                homeInfo.lat = homeObject.optString("lat");
                homeInfo.title = homeObject.optString("title");
            }

            JSONObject companyObject = jsonObject.optJSONObject("company");
            if (companyObject != null)
            {
                // Built the same way as the home location, from a separate UserInfo instance.
                companyInfo = new UserInfo().new CompanyInfo();
                companyInfo.lng = companyObject.optString("lng");
                companyInfo.lat = companyObject.optString("lat");
                companyInfo.title = companyObject.optString("title");
            }
        }
    }
}
