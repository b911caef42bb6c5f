/*
 * Holds one home-page recommendation block: a header with title, image, colour and aspect ratio,
 * followed by its list of entries.
 */
package com.galnero.entity;

import java.util.List;

public class HomeRecommendInfo {

    public String title;
    public double aspectRatio;
    public String titleImageUrl;
    public String titleColor;

    public List<RecommendInfo> recommendInfos;

    /**
     * This is a static nested type, so inside this file RecommendInfo means this class and not the
     * package-level RecommendInfo.
     */
    public static class RecommendInfo {
        public String name;
        public String imageUrl;
        public String targetUrl;
    }
}
