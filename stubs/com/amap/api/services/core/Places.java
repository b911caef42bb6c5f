// Part of the stand-in for the AMap search SDK (not an SDK class): the small place list that the
// stand-in PoiSearch, GeocodeSearch and RouteSearch answer from, in Shenzhen (0755) and Guangzhou (020).
package com.amap.api.services.core;

import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
    private static final String[][] CITIES = {
            {"0755", "广东省", "深圳市"},
            {"020", "广东省", "广州市"},
    };

    // city code, district, name, type, road, address, latitude, longitude
    private static final String[][] ROWS = {
            {"0755", "福田区", "市民中心", "政府机构及社会团体;政府机关;区县级政府及事业单位", "福中三路", "福中三路2012号", "22.5431", "114.0579"},
            {"0755", "福田区", "市民中心公交站", "交通设施服务;公交车站;公交车站相关", "福中路", "福中路", "22.5448", "114.0577"},
            {"0755", "福田区", "深圳会展中心", "科教文化服务;会展中心;会展中心", "福华三路", "福华三路111号", "22.5365", "114.0561"},
            {"0755", "福田区", "会展中心公交站", "交通设施服务;公交车站;公交车站相关", "福华三路", "福华三路", "22.5378", "114.0587"},
            {"0755", "福田区", "深圳中心书城", "购物服务;专卖店;书店", "福中一路", "福中一路2014号", "22.5446", "114.0601"},
            {"0755", "福田区", "平安金融中心", "商务住宅;楼宇;商务写字楼", "益田路", "益田路5033号", "22.5369", "114.0553"},
            {"0755", "福田区", "福田站", "交通设施服务;火车站;火车站", "益田路", "益田路与深南大道交汇处", "22.5383", "114.0550"},
            {"0755", "福田区", "莲花山公园", "风景名胜;公园广场;公园", "红荔路", "红荔路6030号", "22.5558", "114.0582"},
            {"0755", "福田区", "北京大学深圳医院", "医疗保健服务;综合医院;三级甲等医院", "莲花路", "莲花路1120号", "22.5571", "114.0473"},
            {"0755", "福田区", "车公庙地铁站", "交通设施服务;地铁站;地铁站", "深南大道", "深南大道与香蜜湖路交汇处", "22.5350", "114.0240"},
            {"0755", "福田区", "华强北步行街", "购物服务;特色商业街;步行街", "华强北路", "华强北路", "22.5448", "114.0863"},
            {"0755", "福田区", "福田口岸", "交通设施服务;口岸;口岸", "福强路", "福强路", "22.5153", "114.0686"},
            {"0755", "罗湖区", "深圳站", "交通设施服务;火车站;火车站", "建设路", "建设路1003号", "22.5317", "114.1178"},
            {"0755", "罗湖区", "罗湖口岸", "交通设施服务;口岸;口岸", "人民南路", "人民南路", "22.5322", "114.1133"},
            {"0755", "罗湖区", "东门步行街", "购物服务;特色商业街;步行街", "东门中路", "东门中路", "22.5466", "114.1196"},
            {"0755", "罗湖区", "地王大厦", "商务住宅;楼宇;商务写字楼", "深南东路", "深南东路5002号", "22.5422", "114.1061"},
            {"0755", "南山区", "世界之窗", "风景名胜;风景名胜;国家级景点", "深南大道", "深南大道9037号", "22.5363", "113.9735"},
            {"0755", "南山区", "欢乐谷", "风景名胜;风景名胜;国家级景点", "侨城西街", "侨城西街18号", "22.5419", "113.9842"},
            {"0755", "南山区", "深圳湾公园", "风景名胜;公园广场;公园", "滨海大道", "滨海大道", "22.5170", "113.9510"},
            {"0755", "南山区", "深圳软件产业基地", "商务住宅;楼宇;商务写字楼", "学府路", "学府路与滨海大道交汇处", "22.5236", "113.9441"},
            {"0755", "南山区", "科技园公交站", "交通设施服务;公交车站;公交车站相关", "深南大道", "深南大道", "22.5413", "113.9468"},
            {"0755", "南山区", "深圳大学", "科教文化服务;学校;高等院校", "南海大道", "南海大道3688号", "22.5333", "113.9362"},
            {"0755", "南山区", "海岸城", "购物服务;商场;购物中心", "文心五路", "文心五路33号", "22.5170", "113.9367"},
            {"0755", "南山区", "蛇口港", "交通设施服务;港口码头;客运港", "望海路", "望海路", "22.4856", "113.9136"},
            {"0755", "宝安区", "深圳宝安国际机场", "交通设施服务;机场相关;飞机场", "机场道", "航站四路", "22.6393", "113.8107"},
            {"0755", "宝安区", "宝安中心地铁站", "交通设施服务;地铁站;地铁站", "新湖路", "新湖路", "22.5550", "113.8836"},
            {"0755", "龙华区", "深圳北站", "交通设施服务;火车站;火车站", "致远中路", "致远中路28号", "22.6094", "114.0290"},
            {"020", "海珠区", "广州塔", "风景名胜;风景名胜;国家级景点", "阅江西路", "阅江西路222号", "23.1066", "113.3245"},
            {"020", "海珠区", "中山大学南校园", "科教文化服务;学校;高等院校", "新港西路", "新港西路135号", "23.0963", "113.2986"},
            {"020", "天河区", "广州东站", "交通设施服务;火车站;火车站", "东站路", "东站路1号", "23.1510", "113.3250"},
            {"020", "天河区", "天河城", "购物服务;商场;购物中心", "天河路", "天河路208号", "23.1327", "113.3225"},
            {"020", "天河区", "体育中心公交站", "交通设施服务;公交车站;公交车站相关", "天河路", "天河路", "23.1373", "113.3245"},
            {"020", "天河区", "花城广场", "风景名胜;公园广场;城市广场", "花城大道", "花城大道", "23.1190", "113.3245"},
            {"020", "越秀区", "北京路步行街", "购物服务;特色商业街;步行街", "北京路", "北京路", "23.1250", "113.2690"},
            {"020", "番禺区", "广州南站", "交通设施服务;火车站;火车站", "南站北路", "南站北路", "22.9889", "113.2693"},
            {"020", "白云区", "广州白云国际机场", "交通设施服务;机场相关;飞机场", "机场路", "机场路", "23.3924", "113.2988"},
    };

    private static final List<Place> PLACES = new ArrayList<Place>();

    static {
        // A row is kept only if its city code appears in CITIES, and it takes that city's province
        // and name, so a row with an unknown code is dropped without error.
        for (String[] row : ROWS) {
            for (String[] city : CITIES) {
                if (city[0].equals(row[0])) {
                    PLACES.add(new Place(row[0], city[1], city[2], row[1], row[2], row[3], row[4], row[5],
                            new LatLonPoint(Double.parseDouble(row[6]), Double.parseDouble(row[7]))));
                }
            }
        }
    }

    private Places() {
    }

    public static final class Place {
        public final String cityCode;
        public final String province;
        public final String cityName;
        public final String district;
        public final String name;
        public final String type;
        public final String road;
        public final String address;
        public final LatLonPoint point;

        Place(String cityCode, String province, String cityName, String district, String name, String type,
              String road, String address, LatLonPoint point) {
            this.cityCode = cityCode;
            this.province = province;
            this.cityName = cityName;
            this.district = district;
            this.name = name;
            this.type = type;
            this.road = road;
            this.address = address;
            this.point = point;
        }
    }

    /**
     * Distance in metres.
     */
    public static float distance(LatLonPoint a, LatLonPoint b) {
        float[] results = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }

    /**
     * Places whose name or address contains the keyword (an empty keyword matches all), in the city
     * given by code or name (empty: every city), and, with a centre, within radius metres of it,
     * nearest first.
     */
    public static List<PoiItem> find(String keyword, String city, final LatLonPoint centre, int radius) {
        List<Place> hits = new ArrayList<Place>();
        for (Place p : PLACES) {
            // A city matches by exact code or as a prefix of the city name, so "0755", "深圳" and
            // "深圳市" all select the Shenzhen places.
            if (!TextUtils.isEmpty(city) && !city.equals(p.cityCode) && !p.cityName.startsWith(city)) {
                continue;
            }
            if (!TextUtils.isEmpty(keyword) && !p.name.contains(keyword) && !p.address.contains(keyword)) {
                continue;
            }
            // The radius is in metres and inclusive: a place exactly radius metres away is kept,
            // and a radius of 0 keeps only places at the centre itself.
            if (centre != null && distance(centre, p.point) > radius) {
                continue;
            }
            hits.add(p);
        }
        // Without a centre, results stay in ROWS order.
        if (centre != null) {
            Collections.sort(hits, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Float.compare(distance(centre, a.point), distance(centre, b.point));
                }
            });
        }
        List<PoiItem> items = new ArrayList<PoiItem>();
        for (Place p : hits) {
            items.add(new PoiItem(p.name, p.address, p.point, p.cityCode, p.district, p.type));
        }
        return items;
    }

    public static Place nearest(LatLonPoint point) {
        Place nearest = null;
        for (Place p : PLACES) {
            // On equal distances the earlier row wins, because the comparison is strict.
            if (nearest == null || distance(point, p.point) < distance(point, nearest.point)) {
                nearest = p;
            }
        }
        return nearest;
    }
}
