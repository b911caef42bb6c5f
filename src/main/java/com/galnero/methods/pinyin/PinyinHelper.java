/*
 * Turns Chinese text into full pinyin or pinyin initials. Both public methods first look for a
 * leading city name in a fixed table and emit its stored reading. They then recurse on the rest of
 * the string. Text without a table prefix goes to HanziToPinyin, but only when the device lists
 * Locale.CHINESE among its Collator locales. Otherwise the text is returned unchanged.
 */
package com.galnero.methods.pinyin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 汉字转换成拼音帮助类
 *
 */
public class PinyinHelper {

    /**
     * Fixed readings that win over HanziToPinyin. They are searched in insertion order and the
     * first match is used, so a name that is a prefix of another would shadow it.
     */
    private static ArrayList<CityPinyin> cityPinyinList = new ArrayList<CityPinyin>();

    static {
        CityPinyin cs = new CityPinyin("长沙", "changsha", "cs");
        CityPinyin xm = new CityPinyin("厦门", "xiamen", "xm");
        CityPinyin cq = new CityPinyin("重庆", "chongqing", "cq");
        CityPinyin cy = new CityPinyin("朝阳", "chaoyang", "cy");
        CityPinyin ls = new CityPinyin("乐山", "leshan", "ls");

        cityPinyinList.add(cs);
        cityPinyinList.add(xm);
        cityPinyinList.add(cq);
        cityPinyinList.add(cy);
        cityPinyinList.add(ls);
    }

    /**
     * 转换成为全拼
     *
     * @param source 要转换的汉字
     * @return 转换成对应的拼音
     */
    public static String getFullPinYin(String source) {
        // A matched city is replaced and only the remainder is converted. For example "重庆路"
        // becomes "chongqing" followed by getFullPinYin("路").
        int index = findCityIndex(source);
        if (index >= 0) {
            CityPinyin city = cityPinyinList.get(index);
            source = city.fullPinyin + getFullPinYin(source.substring(city.cityName.length()));
        } else {
            // 首先判断当前设备是否支持汉子转拼音
            if (Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINESE)) {
                // 如果可以转换，且有结果
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
                if (tokens != null && tokens.size() != 0) {
                    StringBuffer result = new StringBuffer();
                    for (HanziToPinyin.Token token : tokens) {
                        if (token.type == HanziToPinyin.Token.PINYIN) {
                            // 如果是拼音，则加入拼音
                            result.append(token.target);
                        } else {
                            // 其他类型则原封不动加入
                            result.append(token.source);
                        }
                    }
                    // Lower-casing covers the whole result, so Latin text copied through from
                    // token.source is lower-cased too.
                    source = result.toString().toLowerCase();
                }
            }
            // 如果当前设备不支持汉字转拼音，则不转换
        }
        return source;
    }

    /**
     * 转换成为拼音首字母
     *
     * @param source 汉字
     * @return 拼音首字母不支持的转换成#
     */
    public static String getFirstPinYin(String source) {
        int index = findCityIndex(source);
        if (index >= 0) {
            CityPinyin city = cityPinyinList.get(index);
            // Same recursion as getFullPinYin, but it uses the stored initials, so "厦门路" starts
            // with "xm".
            source = city.fristPinyin + getFirstPinYin(source.substring(city.cityName.length()));
        } else {
            // 首先判断当前设备是否支持汉子转拼音
            if (Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINESE)) {
                // 如果可以转换，且有结果
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
                if (tokens != null && tokens.size() != 0) {
                    StringBuffer result = new StringBuffer();
                    for (HanziToPinyin.Token token : tokens) {
                        if (token.type == HanziToPinyin.Token.PINYIN) {
                            // 如果是拼音，则加入拼音的首字符
                            result.append(token.target.charAt(0));
                        } else {
                            // 其他类型则加#加入
                            result.append("#");
                        }
                    }
                    source = result.toString().toLowerCase();
                }
            }
            // 如果当前设备不支持汉字转拼音，则不转换
        }
        return source;
    }

    /**
     * Returns the first city whose name begins source, so "重庆渝中区" matches 重庆 and the callers
     * convert the rest; a null source throws from startsWith.
     */
    private static int findCityIndex(String source) {
        int index = -1;
        for (int i = 0; i < cityPinyinList.size(); i++) {
            if (source.startsWith(cityPinyinList.get(i).cityName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * One row of the override table: the Chinese name, its full pinyin and its initials. It is
     * read only by the two conversion methods.
     */
    private static class CityPinyin {
        //存放汉字
        private String cityName;
        //存放全拼
        private String fullPinyin;
        //存放首拼
        private String fristPinyin;

        public CityPinyin(String cityName, String fullPinyin, String firstPinyin) {
            this.cityName = cityName;
            this.fullPinyin = fullPinyin;
            this.fristPinyin = firstPinyin;
        }
    }
}
