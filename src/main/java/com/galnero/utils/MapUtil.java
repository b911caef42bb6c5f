/*
 * Caches AMap driving routes as JSON on storage, keyed by the MD5 of the route's coordinates.
 * saveAMapData copies the first path's steps and the start and target positions into
 * DriveRouteResultInfo, serializes that with Gson and stores it. getAMapCache rebuilds a key from
 * two site infos and the waypoints and hands it to CacheFromSDUtil, which reports through the
 * listener. A cache hit depends on both methods producing identical key text.
 */
package com.galnero.utils;

import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.google.gson.Gson;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.entity.DrivePathInfo;
import com.galnero.entity.DriveRouteResultInfo;
import com.galnero.entity.DriveStepInfo;
import com.galnero.entity.OnAndOffSiteInfo;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {

    /**
     * 保存一段路程的数据
     */
    public static void saveAMapData(DriveRouteResult result) {

        // Only the first path is stored; the result must hold at least one path or get(0) throws.
        final DrivePath drivePath = result.getPaths().get(0);
        List<DriveStep> driveSteps = drivePath.getSteps();

        DriveRouteResultInfo driveRouteResultInfo = new DriveRouteResultInfo();

        DrivePathInfo drivePathInfo = new DrivePathInfo();

        List<DriveStepInfo> stepsInfo = new ArrayList<>();

        // A null or empty step list still saves a path whose step list is empty.
        if (driveSteps != null && driveSteps.size() > 0) {
            for (int i = 0; i < driveSteps.size(); i++) {

                DriveStep step = driveSteps.get(i);

                DriveStepInfo driveStepInfo = new DriveStepInfo();

                // Each step keeps only its action, instruction, road and polyline.
                driveStepInfo.setAction(step.getAction());
                driveStepInfo.setInstruction(step.getInstruction());
                driveStepInfo.setRoad(step.getRoad());
                driveStepInfo.setPolyline(step.getPolyline());

                stepsInfo.add(driveStepInfo);
            }
        }

        drivePathInfo.setSteps(stepsInfo);

        driveRouteResultInfo.setPath(drivePathInfo);
        driveRouteResultInfo.setStartPos(result.getStartPos());
        driveRouteResultInfo.setTargetPos(result.getTargetPos());

        // If serialization fails, json stays null and an empty string is cached under the key
        // instead.
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(driveRouteResultInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key comes from the query that produced the result, not from the result's start and
        // target positions.
        RouteSearch.DriveRouteQuery driveRouteQuery = result.getDriveQuery();

        RouteSearch.FromAndTo fromAndTo = driveRouteQuery.getFromAndTo();
        List<LatLonPoint> passedByPoints = driveRouteQuery.getPassedByPoints();
        LatLonPoint from = fromAndTo.getFrom();
        LatLonPoint to = fromAndTo.getTo();

        // Latitude and longitude are appended with no separator, in the order start, end,
        // waypoints, e.g. start (30.5, 114.3) and end (31.2, 121.4) give "30.5114.331.2121.4".
        StringBuilder builder = new StringBuilder();

        if (from != null) {
            builder.append(from.getLatitude()).append(from.getLongitude());
        }

        if (to != null) {
            builder.append(to.getLatitude()).append(to.getLongitude());
        }

        if (passedByPoints != null && passedByPoints.size() > 0) {
            for (LatLonPoint latLonPoint : passedByPoints) {
                builder.append(latLonPoint.getLatitude()).append(latLonPoint.getLongitude());
            }
        }

        String key = builder.toString();

        String md5Key = DecodeUtil.getMD5Str(key);

        if (!TextUtils.isEmpty(json)) {
            CacheFromSDUtil.saveCache(md5Key, json);
        } else {
            CacheFromSDUtil.saveCache(md5Key, "");
        }
    }

    /**
     * 获取一段路程的缓存数据
     */
    public static void getAMapCache(OnAndOffSiteInfo startInfo, OnAndOffSiteInfo endInfo, final List<LatLonPoint> passedLanLngList, final CacheFromSDUtil.CacheListener cacheListener) {

        // This must mirror the key built in saveAMapData, with the same order and the same text
        // for each coordinate, or the lookup misses.
        StringBuilder builder = new StringBuilder();

        if (startInfo != null) {
            builder.append(startInfo.lat).append(startInfo.lng);
        }

        if (endInfo != null) {
            builder.append(endInfo.lat).append(endInfo.lng);
        }

        if (passedLanLngList != null && passedLanLngList.size() > 0) {
            for (LatLonPoint latLonPoint : passedLanLngList) {
                builder.append(latLonPoint.getLatitude()).append(latLonPoint.getLongitude());
            }
        }

        String key = builder.toString();

        String md5Key = DecodeUtil.getMD5Str(key);

        CacheFromSDUtil.getCache(md5Key, cacheListener);
    }

}
