/*
 * Reads update information from the data object into a new VersionInfo: the update flag, version,
 * url, update message and force flag.
 */
package com.galnero.network.parser;

import com.galnero.entity.VersionInfo;

import org.json.JSONObject;

public class CheckNewVersionParser extends JsonParser {

    public VersionInfo versionInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json)){
            return;
        }
        // The VersionInfo is created before data is read, so it exists whenever json is non-null.
        versionInfo = new VersionInfo();
        JSONObject jsonObject = json.optJSONObject("data");
        versionInfo.update = jsonObject.optInt("update");
        versionInfo.version = jsonObject.optString("version");
        versionInfo.url = jsonObject.optString("url");
        versionInfo.updateMsg = jsonObject.optString("update_msg");
        versionInfo.isForce = jsonObject.optInt("force");
    }
}
